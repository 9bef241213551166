package com.normetro.rtsp;

/**
 *
 *    Exported package names for RTSP.
 *
 */
public interface PackageNames {
	/**
	 * Package holding the concrete RTSP header classes.
	 */
	public static final String RTSP_HEADERS_PACKAGE =
		"com.normetro.rtsp.header.impl";

}
