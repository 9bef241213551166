/*
 * Supplies the HTTP parsers with a LexerCore that creates this package's Token objects. It also
 * fills named keyword tables that map keyword text to a token type. A Lexer is built on one table,
 * and a parser can switch with selectLexer. HeaderParser built from a String starts on
 * "command_keywordLexer", so its header names match as keywords.
 */
package com.normetro.http.parser;

import com.normetro.http.header.AcceptHeader;
import com.normetro.http.header.ConnectionHeader;
import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.ContentTypeHeader;
import com.normetro.rtsp.parser.LexerCore;

import java.util.HashMap;
import java.util.Map;

/**
 * The HTTP lexer: LexerCore with http Tokens and the keyword tables the http parsers select.
 */
public class Lexer extends LexerCore<Token> {
    /**
     * Static, so every instance shares it: table name, then keyword text, then token type, filled
     * once by the static block below.
     */
    private static final Map<String, Map<String, Integer>> m_lexerTables = new HashMap<String, Map<String, Integer>>();

    static {
        addKeyword(m_lexerTables, "method_keywordLexer", TokenNames.GET, TokenTypes.GET);
        addKeyword(m_lexerTables, "method_keywordLexer", TokenNames.POST, TokenTypes.POST);
        // Both the request-line and status-line tables map "HTTP", so parseHTTPVersion can match
        // the version prefix under either.
        addKeyword(m_lexerTables, "request_lineLexer", "HTTP", TokenTypes.HTTP);
        addKeyword(m_lexerTables, "status_lineLexer", "HTTP", TokenTypes.HTTP);
        addKeyword(m_lexerTables, "http_urlLexer", TokenNames.HTTP, TokenTypes.HTTP);
        addKeyword(m_lexerTables, "http_urlLexer", TokenNames.HTTPS, TokenTypes.HTTPS);
        // The header names that headerName matches in the HeaderParser subclasses; other names
        // reach the base parse as plain text.
        addKeyword(m_lexerTables, "command_keywordLexer", AcceptHeader.NAME, TokenTypes.ACCEPT);
        addKeyword(m_lexerTables, "command_keywordLexer", ConnectionHeader.NAME, TokenTypes.CONNECTION);
        addKeyword(m_lexerTables, "command_keywordLexer", ContentLengthHeader.NAME, TokenTypes.CONTENT_LENGTH);
        addKeyword(m_lexerTables, "command_keywordLexer", ContentTypeHeader.NAME, TokenTypes.CONTENT_TYPE);
    }

    public Lexer(String lexerName, String buffer) {
        super(m_lexerTables, lexerName, buffer);
    }

    @Override
    protected Token newToken(String value, int type) {
        return new Token(value, type);
    }
}
