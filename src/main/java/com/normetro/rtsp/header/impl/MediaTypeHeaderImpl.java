/*
 * Stores a media type as separate type and subtype strings on top of the parameter list inherited
 * from ParametersHeaderImpl. Both setters reject null with a ParseException at offset 0, so
 * callers set both before encoding.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.MediaType;

import java.text.ParseException;

/**
 * Base of the Accept and Content-Type headers: "type/subtype" and parameters.
 */
public abstract class MediaTypeHeaderImpl extends ParametersHeaderImpl implements MediaType {
	protected String m_contentType;
	protected String m_contentSubType;

	protected MediaTypeHeaderImpl(String headerName) {
		super(headerName);
	}

	public String getContentType() {
		return m_contentType;
	}

	public String getContentSubType() {
		return m_contentSubType;
	}

	public void setContentType(String contentType) throws ParseException {
		if (contentType == null) throw new ParseException("null content type", 0);
		m_contentType = contentType;
	}

	public void setContentSubType(String contentSubType) throws ParseException {
		if (contentSubType == null) throw new ParseException("null content subtype", 0);
		m_contentSubType = contentSubType;
	}

	/**
	 * Type "application" and subtype "sdp" with no parameters give "application/sdp"; any
	 * parameters follow after a ';'.
	 */
	@Override
	protected String encodeBody() {
		return m_contentType + "/" + m_contentSubType + encodeParameters();
	}
}
