/*
 * Parses an RTSP status line such as "RTSP/1.0 200 OK" into version, numeric status code and
 * reason phrase. These are read in that fixed order using the status-line lexer.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.impl.StatusLine;

import java.text.ParseException;

public class StatusLineParser extends Parser {
	public StatusLineParser(Lexer lexer) {
		super();
		m_lexer = lexer;
		m_lexer.selectLexer("status_lineLexer");
	}

	public StatusLineParser(String statusLine) {
		super();
		m_lexer = new Lexer("status_lineLexer", statusLine);
	}

	public StatusLine parse() throws ParseException {
		StatusLine statusLine = new StatusLine();

		// RTSP/1.0
		String version = parseRTSPVersion();
		m_lexer.SPorHT();

		statusLine.setRTSPVersion(version);

		// 200
		int statusCode = statusCode();
		m_lexer.SPorHT();
		statusLine.setStatusCode(statusCode);

		// OK
		String reasonPhrase = reasonPhrase();
		statusLine.setReasonPhrase(reasonPhrase);
		m_lexer.trailingWS();

		return statusLine;
	}

	/**
	 * Everything up to '\r' becomes the phrase, so multi-word phrases like "Not Found" stay whole.
	 */
	protected String reasonPhrase() throws ParseException {
		return m_lexer.getString('\r');
	}

	/**
	 * The text from number() is converted with Integer.parseInt. A value outside int range, such
	 * as "99999999999", throws NumberFormatException, which is rethrown as a ParseException
	 * carrying the buffer and position.
	 */
	protected int statusCode() throws ParseException {
		String statusCode = m_lexer.number();
		try {
			return Integer.parseInt(statusCode);
		} catch (NumberFormatException ex) {
			throw new ParseException("StatusLineParser::parse: " + m_lexer.getBuffer() + ":" + ex.getMessage(), m_lexer.getPosition());
		}
	}
}
