/*
 * Parses a Proxy-Require header into a list with one entry per option tag. The tags are separated
 * by commas and read up to the carriage return that ends the line.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ProxyRequireHeaderImpl;
import com.normetro.rtsp.header.impl.ProxyRequireHeaderList;

import java.text.ParseException;

public class ProxyRequireHeaderParser extends HeaderParser {
	public ProxyRequireHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public ProxyRequireHeaderParser(String content) {
		super(content);
	}

	public Header parse() throws ParseException {
		ProxyRequireHeaderList list = new ProxyRequireHeaderList();
		headerName(TokenTypes.PROXY_REQUIRE);
		// Each outer pass reads one ID tag and then any ", tag" pairs, so "a, b ,c" gives three
		// entries. A tag that is not an ID makes match throw.
		while (m_lexer.lookAhead(0) != '\r') {
			ProxyRequireHeaderImpl support = new ProxyRequireHeaderImpl();
			Token optionTag = m_lexer.match(TokenTypes.ID);
			support.setOptionTag(optionTag.getTokenValue());
			m_lexer.SPorHT();
			list.add(support);
			while (m_lexer.lookAhead(0) == ',') {
				m_lexer.match(',');
				m_lexer.SPorHT();
				support = new ProxyRequireHeaderImpl();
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
