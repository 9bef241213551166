/*
 * Holds Content-Length as a non-negative int: setContentLength rejects negatives through
 * setIntValue, and the value encodes as decimal digits.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentLengthHeader;

/**
 * Content-Length header: the length of the body.
 */
public class ContentLengthHeaderImpl extends IntegerHeaderImpl implements ContentLengthHeader {
	public ContentLengthHeaderImpl() {
		super(NAME);
	}

	public int getContentLength() {
		return m_value;
	}

	public void setContentLength(int value) throws IllegalArgumentException {
		setIntValue(value);
	}
}
