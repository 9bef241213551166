/*
 * Keeps the session id in a field and the timeout as a parameter, so getTimeout gives -1 until
 * setTimeout stores a value.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.SessionHeader;
import com.normetro.rtsp.util.ParameterNames;

/**
 * Session header: "Session: id[;timeout=N]". The timeout is kept as a parameter; -1 when absent.
 */
public class SessionHeaderImpl extends ParametersHeaderImpl implements SessionHeader {
	private String m_sessionId;

	public SessionHeaderImpl() {
		super(NAME);
	}

	public String getSessionId() {
		return m_sessionId;
	}

	public void setSessionId(String sessionId) {
		m_sessionId = sessionId;
	}

	public int getTimeout() {
		return getParameterAsInt(ParameterNames.TIMEOUT);
	}

	/**
	 * Zero is accepted; only a negative timeout throws.
	 */
	public void setTimeout(int timeout) throws IllegalArgumentException {
		if (timeout < 0) throw new IllegalArgumentException("Session: negative timeout " + timeout);
		setParameter(ParameterNames.TIMEOUT, timeout);
	}

	/**
	 * A null id encodes as an empty string, so a header holding only a timeout writes just its
	 * parameters.
	 */
	@Override
	protected String encodeBody() {
		return (m_sessionId == null ? "" : m_sessionId) + encodeParameters();
	}
}
