package com.normetro.rtsp.parser;

import com.normetro.rtsp.address.URIImpl;
import com.normetro.rtsp.header.impl.RequestLine;

import java.text.ParseException;

public class RequestLineParser extends Parser {
	public RequestLineParser(Lexer lexer) {
		super();
		m_lexer = lexer;
		m_lexer.selectLexer("method_keywordLexer");
	}

	public RequestLineParser(String requestLine) {
		super();
		m_lexer = new Lexer("method_keywordLexer", requestLine);
	}

	/**
	 * Each part of the request line needs its own lexer: method keywords, then characters for the
	 * URI, then the version.
	 */
	public RequestLine parse() throws ParseException {
		RequestLine requestLine = new RequestLine();
		String mName = parseMethod();
		m_lexer.SPorHT();
		requestLine.setMethod(mName);

		// select charLexer in order to parse URI (may contain separators)
		m_lexer.selectLexer("charLexer");

		URIImpl uri = new URLParser(m_lexer).parse();
		m_lexer.SPorHT();
		requestLine.setURI(uri);

		// switch to the request line lexer to read the version
		m_lexer.selectLexer("request_lineLexer");
		String version = parseRTSPVersion();
		requestLine.setRTSPVersion(version);
		m_lexer.trailingWS();

		return requestLine;
	}
}
