/*
 * Parses a Transport header into a list of comma-separated transport specs. Each spec is
 * protocol/profile with an optional /lower-transport, followed by ';' parameters read by the
 * inherited parameter parsing. The spec's internalParse then runs on the result.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.TransportHeaderImpl;
import com.normetro.rtsp.header.impl.TransportHeaderList;

import java.text.ParseException;

public class TransportHeaderParser extends ParametersParser {
	public TransportHeaderParser(Lexer lexer) {
		super(lexer);
	}

	public TransportHeaderParser(String content) {
		super(content);
	}
	
	/**
	 * For "RTP/AVP/UDP;unicast" this sets protocol RTP, profile AVP and lower transport UDP, then
	 * passes ";unicast" on to super.parse.
	 */
	private TransportHeaderImpl parseTransport() throws ParseException { 
		TransportHeaderImpl transport = new TransportHeaderImpl();
		m_lexer.SPorHT();
		Token token = m_lexer.match(TokenTypes.ID);
		transport.setTransportProtocol(token.getTokenValue());
		m_lexer.match('/');
		token = m_lexer.match(TokenTypes.ID);
		transport.setProfile(token.getTokenValue());
		if (m_lexer.lookAhead(0) == '/') {
			m_lexer.consume(1);
			token = m_lexer.match(TokenTypes.ID);
			transport.setLowerTransport(token.getTokenValue());
		}
		m_lexer.SPorHT();
		super.parse(transport);
		// internalParse runs only after super.parse has stored the parameters, so it sees the
		// complete parameter set.
		transport.internalParse();
		return transport;
	}

	public Header parse() throws ParseException {
		TransportHeaderList list = new TransportHeaderList();
		headerName(TokenTypes.TRANSPORT);
		while (m_lexer.lookAhead(0) != '\r') {
			list.add(parseTransport());
			while (m_lexer.lookAhead(0) == ',') {
				m_lexer.match(',');
				list.add(parseTransport());
			}
		}
		m_lexer.trailingWS();
		return list;
	}
}
