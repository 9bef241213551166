/*
 * Parses a Public header, a comma-separated list of tokens, into a list holding one entry per
 * token, stopping at the line's carriage return.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.PublicHeaderImpl;
import com.normetro.rtsp.header.impl.PublicHeaderList;

import java.text.ParseException;

public class PublicHeaderParser extends HeaderParser {
	public PublicHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public PublicHeaderParser(String content) {
		super(content);
	}

	public Header parse() throws ParseException {
		PublicHeaderList list = new PublicHeaderList();
		headerName(TokenTypes.PUBLIC);
		// Whitespace is skipped after each tag and after each comma, so "PLAY , PAUSE" yields two
		// entries without surrounding spaces.
		while (m_lexer.lookAhead(0) != '\r') {
			PublicHeaderImpl support = new PublicHeaderImpl();
			Token optionTag = m_lexer.match(TokenTypes.ID);
			support.setOptionTag(optionTag.getTokenValue());
			m_lexer.SPorHT();
			list.add(support);
			while (m_lexer.lookAhead(0) == ',') {
				m_lexer.match(',');
				m_lexer.SPorHT();
				support = new PublicHeaderImpl();
				optionTag = m_lexer.match(TokenTypes.ID);
				support.setOptionTag(optionTag.getTokenValue());
				m_lexer.SPorHT();
				list.add(support);
			}
		}
		m_lexer.trailingWS();
		return list;
	}
}
