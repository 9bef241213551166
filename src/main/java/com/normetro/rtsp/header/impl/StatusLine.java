package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.Version;

/**
 * The first line of a response: "RTSP/1.0 code reason".
 */
public class StatusLine extends Version {
	private int m_statusCode;
	private String m_reasonPhrase;

	public int getStatusCode() {
		return m_statusCode;
	}

	public void setStatusCode(int statusCode) {
		m_statusCode = statusCode;
	}

	public String getReasonPhrase() {
		return m_reasonPhrase;
	}

	public void setReasonPhrase(String reasonPhrase) {
		m_reasonPhrase = reasonPhrase;
	}

	/** The line with its CRLF. */
	public String encode() {
		// The version, code and reason are separated by single spaces. For example, code 200 with
		// reason "OK" follows the version as " 200 OK".
		return getRTSPVersion() + " " + m_statusCode + " " + m_reasonPhrase + "\r\n";
	}
}
