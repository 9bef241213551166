package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.RequireHeader;

/**
 * One option tag of a Require header.
 */
public class RequireHeaderImpl extends OptionTagHeaderImpl implements RequireHeader {
	public RequireHeaderImpl() {
		super(NAME);
	}

	/**
	 * This lets a subclass share Require's handling under another name, as Proxy-Require does.
	 */
	protected RequireHeaderImpl(String headerName) {
		super(headerName);
	}
}
