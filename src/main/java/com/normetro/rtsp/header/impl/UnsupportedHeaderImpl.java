package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.UnsupportedHeader;

/**
 * One option tag of an Unsupported header.
 */
public class UnsupportedHeaderImpl extends OptionTagHeaderImpl implements UnsupportedHeader {
	/**
	 * The option tag is set afterwards, as createUnsupportedHeader does.
	 */
	public UnsupportedHeaderImpl() {
		super(NAME);
	}
}
