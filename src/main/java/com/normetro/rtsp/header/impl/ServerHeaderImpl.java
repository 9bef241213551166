package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ServerHeader;

/**
 * Server header, e.g. "Server: Cam/1.2 (build 7)".
 */
public class ServerHeaderImpl extends ProductHeaderImpl implements ServerHeader {
	/**
	 * The product tokens are set afterwards, as createServerHeader does.
	 */
	public ServerHeaderImpl() {
		super(NAME);
	}
}
