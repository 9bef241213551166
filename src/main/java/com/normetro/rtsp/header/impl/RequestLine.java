package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.address.URIImpl;
import com.normetro.rtsp.header.Version;

/**
 * The first line of a request: "METHOD url RTSP/1.0".
 */
public class RequestLine extends Version {
	private String m_method;
	private URIImpl m_uri;

	public String getMethod() {
		return m_method;
	}

	public void setMethod(String method) {
		m_method = method;
	}

	public URIImpl getURI() {
		return m_uri;
	}

	public void setURI(URIImpl uri) {
		m_uri = uri;
	}

	/** The line with its CRLF. */
	public String encode() {
		// The method and URI must both be set before encoding. The three parts are separated by
		// single spaces.
		return m_method + " " + m_uri.encode() + " " + getRTSPVersion() + "\r\n";
	}
}
