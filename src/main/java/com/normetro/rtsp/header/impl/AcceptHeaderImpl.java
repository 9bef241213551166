package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.AcceptHeader;

/**
 * One media range of an Accept header, e.g. "application/sdp" or "*&#47;*;q=0.5".
 */
public class AcceptHeaderImpl extends MediaTypeHeaderImpl implements AcceptHeader {
	public AcceptHeaderImpl() {
		super(NAME);
	}

	public boolean allowsAllContentTypes() {
		return "*".equals(m_contentType);
	}

	public boolean allowsAllContentSubTypes() {
		return "*".equals(m_contentSubType);
	}
}
