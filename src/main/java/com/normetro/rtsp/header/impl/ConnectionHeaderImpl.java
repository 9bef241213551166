/*
 * Connection header holding one token that is required at construction, cannot be set to null
 * afterwards, and is encoded unchanged as the body.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ConnectionHeader;

/**
 * Connection header, e.g. "Connection: close".
 */
public class ConnectionHeaderImpl extends HeaderImpl implements ConnectionHeader {
	private String m_token;

	public ConnectionHeaderImpl(String token) throws IllegalArgumentException {
		super(NAME);
		// Going through setToken applies its null check at construction, so a null token fails
		// here with IllegalArgumentException.
		setToken(token);
	}

	public String getToken() {
		return m_token;
	}

	public void setToken(String token) throws IllegalArgumentException {
		if (token == null) throw new IllegalArgumentException("Connection: null token");
		m_token = token;
	}

	@Override
	protected String encodeBody() {
		return m_token;
	}
}
