package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentLanguageHeader;

import java.util.Locale;

/**
 * One language tag of a Content-Language header; encoded as the Locale's language.
 */
public class ContentLanguageHeaderImpl extends HeaderImpl implements ContentLanguageHeader {
	private Locale m_language;

	public ContentLanguageHeaderImpl() {
		super(NAME);
	}

	public void setContentLanguage(Locale language) {
		m_language = language;
	}

	public Locale getContentLanguage() {
		return m_language;
	}

	@Override
	protected String encodeBody() {
		// Only the language is written, so en_US encodes as "en"; a Locale must be set before
		// encoding.
		return m_language.getLanguage();
	}
}
