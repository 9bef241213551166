package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.Header;

/**
 * Base of the RTSP header implementations: a name and a value, encoded as "Name: value" CRLF.
 */
public abstract class HeaderImpl implements Header {
	protected String m_headerName;

	protected HeaderImpl(String headerName) {
		m_headerName = headerName;
	}

	public String getName() {
		return m_headerName;
	}

	/** The value as written after "Name: ". */
	protected abstract String encodeBody();

	/** The header line with its CRLF. */
	public String encode() {
		// For example, a header named "CSeq" whose body is "3" gives "CSeq: 3\r\n".
		return m_headerName + ": " + encodeBody() + "\r\n";
	}

	public Object clone() {
		try {
			// This is a shallow copy. Subclasses with mutable fields replace those in their own
			// clone.
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error("Cannot clone header " + m_headerName);
		}
	}

	public String toString() {
		return encode();
	}
}
