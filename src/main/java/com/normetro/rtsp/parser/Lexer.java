/*
 * Builds, once when the class loads, the keyword tables that every Lexer shares: header names,
 * request methods and the RTSP scheme words, each filed under the name of the table a parser
 * selects. LexerCore stores each keyword lower-cased, so lookups ignore case. A Lexer only adds
 * Token creation to LexerCore, starting with the table named at construction.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.RTSPHeaderNames;

import java.util.HashMap;
import java.util.Map;

/**
 * The RTSP lexer: LexerCore with rtsp Tokens and the keyword tables the rtsp parsers select.
 */
public class Lexer extends LexerCore<Token> {
	private static final Map<String, Map<String, Integer>> m_lexerTables = new HashMap<String, Map<String, Integer>>();

	static {
		// The headers and types arrays pair by index, so they must keep the same length and order;
		// a shorter types array makes the loop throw ArrayIndexOutOfBoundsException, and a shifted
		// one files a header under another header's type.
		String[] headers = { RTSPHeaderNames.ACCEPT, RTSPHeaderNames.ACCEPT_LANGUAGE, RTSPHeaderNames.CONTENT_ENCODING,
				RTSPHeaderNames.CONTENT_LANGUAGE, RTSPHeaderNames.CONTENT_LENGTH, RTSPHeaderNames.CONTENT_TYPE,
				RTSPHeaderNames.CSEQ, RTSPHeaderNames.CONNECTION, RTSPHeaderNames.EXPIRES, RTSPHeaderNames.PROXY_REQUIRE,
				RTSPHeaderNames.PUBLIC, RTSPHeaderNames.REQUIRE, RTSPHeaderNames.RTP_INFO, RTSPHeaderNames.SERVER,
				RTSPHeaderNames.SESSION, RTSPHeaderNames.TRANSPORT, RTSPHeaderNames.UNSUPPORTED, RTSPHeaderNames.USER_AGENT };
		int[] types = { TokenTypes.ACCEPT, TokenTypes.ACCEPT_LANGUAGE, TokenTypes.CONTENT_ENCODING,
				TokenTypes.CONTENT_LANGUAGE, TokenTypes.CONTENT_LENGTH, TokenTypes.CONTENT_TYPE,
				TokenTypes.CSEQ, TokenTypes.CONNECTION, TokenTypes.EXPIRES, TokenTypes.PROXY_REQUIRE,
				TokenTypes.PUBLIC, TokenTypes.REQUIRE, TokenTypes.RTP_INFO, TokenTypes.SERVER,
				TokenTypes.SESSION, TokenTypes.TRANSPORT, TokenTypes.UNSUPPORTED, TokenTypes.USER_AGENT };
		for (int i = 0; i < headers.length; i++) addKeyword(m_lexerTables, "command_keywordLexer", headers[i], types[i]);

		String[] methods = { TokenNames.DESCRIBE, TokenNames.ANNOUNCE, TokenNames.GET_PARAMETER, TokenNames.OPTIONS,
				TokenNames.PAUSE, TokenNames.PLAY, TokenNames.RECORD, TokenNames.REDIRECT, TokenNames.SETUP,
				TokenNames.SET_PARAMETER, TokenNames.TEARDOWN };
		// Each method's type is DESCRIBE plus its index here, so the array order fixes the types:
		// ANNOUNCE gets DESCRIBE + 1 and TEARDOWN gets DESCRIBE + 10.
		for (int i = 0; i < methods.length; i++) addKeyword(m_lexerTables, "method_keywordLexer", methods[i], TokenTypes.DESCRIBE + i);

		addKeyword(m_lexerTables, "request_lineLexer", "RTSP", TokenTypes.RTSP);
		addKeyword(m_lexerTables, "status_lineLexer", "RTSP", TokenTypes.RTSP);
		addKeyword(m_lexerTables, "rtsp_urlLexer", TokenNames.RTSP, TokenTypes.RTSP);
		addKeyword(m_lexerTables, "rtsp_urlLexer", TokenNames.RTSPU, TokenTypes.RTSPU);
		addKeyword(m_lexerTables, "rtsp_urlLexer", TokenNames.RTSPS, TokenTypes.RTSPS);
	}

	/**
	 * An unknown lexerName selects an empty table, so every word then lexes as ID.
	 */
	public Lexer(String lexerName, String buffer) {
		super(m_lexerTables, lexerName, buffer);
	}

	@Override
	protected Token newToken(String value, int type) {
		return new Token(value, type);
	}
}
