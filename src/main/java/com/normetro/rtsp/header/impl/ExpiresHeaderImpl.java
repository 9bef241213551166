/*
 * Keeps Expires as a non-negative int; setExpires throws IllegalArgumentException for a negative
 * value such as -5.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ExpiresHeader;

/**
 * Expires header, in seconds.
 */
public class ExpiresHeaderImpl extends IntegerHeaderImpl implements ExpiresHeader {
	public ExpiresHeaderImpl() {
		super(NAME);
	}

	public int getExpires() {
		return m_value;
	}

	public void setExpires(int value) throws IllegalArgumentException {
		setIntValue(value);
	}
}
