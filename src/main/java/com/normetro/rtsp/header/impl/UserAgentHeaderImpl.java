/*
 * A product-token header under User-Agent's NAME; ProductHeaderImpl stores and joins the tokens.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.UserAgentHeader;

/**
 * User-Agent header, e.g. "User-Agent: Player/3.0".
 */
public class UserAgentHeaderImpl extends ProductHeaderImpl implements UserAgentHeader {
	public UserAgentHeaderImpl() {
		super(NAME);
	}
}
