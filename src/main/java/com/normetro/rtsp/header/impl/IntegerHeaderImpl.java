package com.normetro.rtsp.header.impl;

/**
 * Base of the headers whose value is one non-negative integer (CSeq, Content-Length, Expires).
 */
public abstract class IntegerHeaderImpl extends HeaderImpl {
	protected int m_value;

	protected IntegerHeaderImpl(String headerName) {
		super(headerName);
	}

	protected void setIntValue(int value) throws IllegalArgumentException {
		// Zero is accepted. The value is 0 until it is set.
		if (value < 0) throw new IllegalArgumentException(m_headerName + ": negative value " + value);
		m_value = value;
	}

	@Override
	protected String encodeBody() {
		return String.valueOf(m_value);
	}
}
