/*
 * Parses a Require header into a list holding one entry per option tag, with the tags separated by
 * commas and read until the carriage return.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.RequireHeaderImpl;
import com.normetro.rtsp.header.impl.RequireHeaderList;

import java.text.ParseException;

public class RequireHeaderParser extends HeaderParser {
	public RequireHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public RequireHeaderParser(String content) {
		super(content);
	}

	public Header parse() throws ParseException {
		RequireHeaderList list = new RequireHeaderList();
		headerName(TokenTypes.REQUIRE);
		// A value of "x, y" produces two RequireHeaderImpl entries. Any non-ID tag throws from
		// match and fails the whole header.
		while (m_lexer.lookAhead(0) != '\r') {
			RequireHeaderImpl support = new RequireHeaderImpl();
			Token optionTag = m_lexer.match(TokenTypes.ID);
			support.setOptionTag(optionTag.getTokenValue());
			m_lexer.SPorHT();
			list.add(support);
			while (m_lexer.lookAhead(0) == ',') {
				m_lexer.match(',');
				m_lexer.SPorHT();
				support = new RequireHeaderImpl();
				optionTag = m_lexer.match(TokenTypes.ID);
				support.setOptionTag(optionTag.getTokenValue());
				m_lexer.SPorHT();
				list.add(support);
			}
		}
		return list;
	}
}
