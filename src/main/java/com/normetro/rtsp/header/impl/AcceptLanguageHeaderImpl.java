/*
 * One language range of an Accept-Language header, kept as text, read and set through a Locale,
 * and encoded with its parameters appended.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.AcceptLanguageHeader;

import java.util.Locale;

/**
 * One language range of an Accept-Language header, e.g. "da" or "en;q=0.8".
 */
public class AcceptLanguageHeaderImpl extends ParametersHeaderImpl implements AcceptLanguageHeader {
	private String m_languageRange;

	public AcceptLanguageHeaderImpl() {
		super(NAME);
	}

	public void setLanguageRange(String languageRange) {
		m_languageRange = languageRange;
	}

	public Locale getAcceptLanguage() {
		// The whole range text is passed as the Locale's language, and an unset range gives null.
		return m_languageRange == null ? null : new Locale(m_languageRange);
	}

	public void setAcceptLanguage(Locale acceptLanguage) {
		// Only the Locale's language is kept; its country and variant are dropped.
		m_languageRange = acceptLanguage.getLanguage();
	}

	@Override
	protected String encodeBody() {
		// An unset range encodes as the parameters alone.
		return (m_languageRange == null ? "" : m_languageRange) + encodeParameters();
	}
}
