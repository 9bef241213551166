package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ProxyRequireHeader;

/**
 * One option tag of a Proxy-Require header.
 */
public class ProxyRequireHeaderImpl extends RequireHeaderImpl implements ProxyRequireHeader {
	public ProxyRequireHeaderImpl() {
		// Its own name is passed, so it encodes as Proxy-Require, not Require.
		super(ProxyRequireHeader.NAME);
	}
}
