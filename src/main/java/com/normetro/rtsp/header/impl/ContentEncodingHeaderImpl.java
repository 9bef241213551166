/*
 * One content coding of a Content-Encoding header, stored through setStringValue of the
 * ValueHeaderImpl base and read back from its m_value.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentEncodingHeader;

import java.text.ParseException;

/**
 * One content coding of a Content-Encoding header, e.g. "gzip".
 */
public class ContentEncodingHeaderImpl extends ValueHeaderImpl implements ContentEncodingHeader {
	public ContentEncodingHeaderImpl() {
		super(NAME);
	}

	public void setEncoding(String encoding) throws ParseException {
		setStringValue(encoding);
	}

	public String getEncoding() {
		// The base's m_value, the same value setEncoding stored.
		return m_value;
	}
}
