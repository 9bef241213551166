/*
 * Authorization header whose body is one string: the scheme and its credentials joined by a single
 * space.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.AuthorizationHeader;

/**
 * Authorization header: a scheme and its credentials, e.g. "Basic dXNlcjpwYXNz".
 */
public class AuthorizationHeaderImpl extends HeaderImpl implements AuthorizationHeader {
	private String m_authorization;

	public AuthorizationHeaderImpl() {
		super(NAME);
	}

	public String getAuthorization() {
		return m_authorization;
	}

	public void setAuthorization(String scheme, String credentials) throws IllegalArgumentException {
		// Rejecting null here keeps the stored body from holding the text "null" in place of a
		// scheme or credentials.
		if (scheme == null || credentials == null) throw new IllegalArgumentException("Authorization: null scheme or credentials");
		m_authorization = scheme + " " + credentials;
	}

	@Override
	protected String encodeBody() {
		// Null until setAuthorization succeeds.
		return m_authorization;
	}
}
