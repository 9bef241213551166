/*
 * Parses a Session header: an optional session id followed by at most one ';' parameter, which
 * must be timeout with an integer value. For example, "12345678;timeout=60" sets id 12345678 and
 * timeout 60.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.SessionHeaderImpl;

import java.text.ParseException;

public class SessionHeaderParser extends HeaderParser {
	public SessionHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public SessionHeaderParser(String transport) {
		super(transport);
	}

	public Header parse() throws ParseException {
		headerName(TokenTypes.SESSION);
		SessionHeaderImpl sessionHeader = new SessionHeaderImpl();
		// The ';' test comes before any whitespace is skipped, so a value beginning with ';' has
		// no session id and goes straight to the parameter.
		if (m_lexer.lookAhead(0) != ';') {
			m_lexer.SPorHT();
			Token sessionToken = m_lexer.match(TokenTypes.ID);
			sessionHeader.setSessionId(sessionToken.getTokenValue());
		}
		if (m_lexer.lookAhead(0) == ';') {
			m_lexer.match(TokenTypes.SEMICOLON);
			m_lexer.SPorHT();
			String param = m_lexer.match(TokenTypes.ID).getTokenValue();
			// Any parameter name other than timeout fails the whole header rather than being
			// ignored.
			if (param.equals("timeout") == false) {
				throw createParseException("SessionHeaderParser::parse: Session only supports the timeout parameter: " + param);
			}
			m_lexer.SPorHT();
			m_lexer.match(TokenTypes.EQUALS);
			m_lexer.SPorHT();
			Token token = m_lexer.match(TokenTypes.ID);
			// NumberFormatException is caught first for non-numeric text such as "abc". The second
			// catch takes any other IllegalArgumentException raised here, such as one from
			// setTimeout, and both are rethrown as ParseException.
			try {
				sessionHeader.setTimeout(Integer.parseInt(token.getTokenValue()));
			} catch (NumberFormatException ex) {
				throw createParseException("SessionHeaderParser::parse: " + ex.getMessage());
			} catch (IllegalArgumentException ex) {
				throw createParseException("SessionHeaderParser::parse: " + ex.getMessage());
			}
		}
		m_lexer.trailingWS();
		return sessionHeader;
	}
}
