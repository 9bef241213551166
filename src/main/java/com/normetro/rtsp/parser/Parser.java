package com.normetro.rtsp.parser;

import com.normetro.rtsp.util.NameValueList;
import com.normetro.rtsp.util.QuotedObject;

import java.text.ParseException;

public class Parser implements TokenTypes {
	protected Lexer m_lexer;

	/**
	 * The message carries the whole lexer buffer plus the text, and the error offset is the
	 * lexer's current position.
	 */
	protected ParseException createParseException(String message) {
		return new ParseException("" + m_lexer.getBuffer() + "\n" + message, m_lexer.getPosition());
	}

	/**
	 * Parses name[separator value] into the list. A missing separator, or a value that fails to
	 * match, stores the name with an empty value (encoded as the bare name) instead of failing the
	 * parse.
	 */
	protected void nameValue(char separator, NameValueList nameValueList, boolean complexValue) throws ParseException {
		Token nameToken = null;
		Token valueToken = null;

		nameToken = m_lexer.match(TokenTypes.ID);
		m_lexer.SPorHT();

		try {
			if (m_lexer.lookAhead(0) == separator) {
				m_lexer.consume(1);
				m_lexer.SPorHT();
				if (m_lexer.lookAhead(0) == '\"') {
					String val = m_lexer.quotedString();
					nameValueList.setValue(nameToken.m_tokenValue, new QuotedObject(val));
				} else {
					if (complexValue) {
						// A value that is not quoted is matched as a LexerCore.VALUE token when
						// complexValue is set, and as ID otherwise.
						valueToken = m_lexer.match(LexerCore.VALUE);
						nameValueList.setValue(nameToken.m_tokenValue, valueToken.m_tokenValue);
					} else {
						valueToken = m_lexer.match(TokenTypes.ID);
						nameValueList.setValue(nameToken.m_tokenValue, valueToken.m_tokenValue);
					}
				}
			} else {
				nameValueList.setValue(nameToken.m_tokenValue, "");
			}
		} catch (ParseException ex) {
			nameValueList.setValue(nameToken.m_tokenValue, "");
		}
	}

	/**
	 * Accepts the known method keywords and any plain ID, so extension methods pass too. The token
	 * is peeked first and consumed only on success.
	 */
	protected String parseMethod() throws ParseException {
		// DESCRIBE, SETUP, PLAY, ...
		Token token = m_lexer.peekNextToken();
		if (token.getTokenType() == TokenTypes.DESCRIBE || token.getTokenType() == TokenTypes.ANNOUNCE || token.getTokenType() == TokenTypes.GET_PARAMETER || token.getTokenType() == TokenTypes.OPTIONS || token.getTokenType() == TokenTypes.PAUSE
				|| token.getTokenType() == TokenTypes.PLAY || token.getTokenType() == TokenTypes.RECORD || token.getTokenType() == TokenTypes.REDIRECT || token.getTokenType() == TokenTypes.SETUP || token.getTokenType() == TokenTypes.SET_PARAMETER
				|| token.getTokenType() == TokenTypes.TEARDOWN || token.getTokenType() == TokenTypes.ID) {
			m_lexer.consume();
			return token.getTokenValue();
		} else {
			throw createParseException("Parser.parseMethod: Invalid Method");
		}
	}

	/**
	 * Expects RTSP '/' "1.0" and always returns the fixed string "RTSP/1.0".
	 */
	protected String parseRTSPVersion() throws ParseException {
		// RTSP/1.0
		Token token = m_lexer.match(TokenTypes.RTSP);
		if (token.getTokenValue().equals("RTSP") == false) {
			throw this.createParseException("Parser.parseRTSPVersion: Expecting RTSP");
		}
		m_lexer.match('/');
		token = m_lexer.match(TokenTypes.ID);
		if (token.getTokenValue().equals("1.0") == false) {
			throw this.createParseException("Parser.parseSIPVersion: Expecting RTSP/1.0");
		}

		return "RTSP/1.0";
	}
}
