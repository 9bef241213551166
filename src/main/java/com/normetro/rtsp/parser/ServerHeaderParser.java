/*
 * Parses a Server header into an ordered list of product tokens. Parenthesised comments keep their
 * parentheses, and other text is read up to '/'. When that read fails, the rest of the line
 * becomes one final token.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ServerHeaderImpl;

import java.text.ParseException;

public class ServerHeaderParser extends HeaderParser {
	public ServerHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public ServerHeaderParser(String content) {
		super(content);
	}

	public Header parse() throws ParseException {

		ServerHeaderImpl serverHeader = new ServerHeaderImpl();
		headerName(TokenTypes.SERVER);

		// An empty value is rejected here, since the loop would otherwise return a header with no
		// products.
		if (m_lexer.lookAhead(0) == '\r') {
			throw createParseException("ServerHeaderParser::parse: empty header");
		}
		while (m_lexer.lookAhead(0) != '\r') {
			if (m_lexer.lookAhead(0) == '(') {
				String comment = m_lexer.comment();
				serverHeader.addProductToken("" + '(' + comment + ')');
			} else {
				int beginIdx = 0;
				try {
					// The position is saved first so that, if getString('/') fails, the lexer can
					// rewind and reread the same text up to '\r'.
					beginIdx = m_lexer.getPosition();
					String s = m_lexer.getString('/');

					// If the text read ends with a carriage return, trim removes it together with
					// any surrounding whitespace.
					if (s.charAt(s.length() - 1) == '\r') {
						s = s.trim();
					}
					serverHeader.addProductToken(s);
				} catch (ParseException ex) {
					m_lexer.rewindInputPosition(beginIdx);
					serverHeader.addProductToken(m_lexer.getString('\r'));
					// The break ends the loop because the fallback read has already taken the rest
					// of the line.
					break;

				}
			}
		}

		m_lexer.trailingWS();
		return serverHeader;

	}
}
