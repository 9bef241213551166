package com.normetro.rtsp.header.impl;

import java.text.ParseException;

/**
 * Base of the headers whose value is one string (extension headers, Content-Encoding and the
 * option tag headers).
 */
public abstract class ValueHeaderImpl extends HeaderImpl {
	protected String m_value;

	protected ValueHeaderImpl(String headerName) {
		super(headerName);
	}

	protected void setStringValue(String value) throws ParseException {
		// Null is refused with ParseException. An empty string is accepted and written as "Name: "
		// with nothing after it.
		if (value == null) throw new ParseException(m_headerName + ": null value", 0);
		m_value = value;
	}

	@Override
	protected String encodeBody() {
		return m_value;
	}
}
