/*
 * Supplies the entity header parsers with a LexerCore that creates this package's Token objects,
 * plus one keyword table, "command_keywordLexer", that maps each Content-* header name to its
 * token type.
 */
package com.normetro.mimemessage.entityheadersparser;

import com.normetro.rtsp.parser.LexerCore;

import java.util.HashMap;
import java.util.Map;

/**
 * The entity header lexer: the shared LexerCore with this package's Tokens and the
 * "command_keywordLexer" table of the Content-* header names the parsers match.
 */
public class Lexer extends LexerCore<Token> {
    private static final Map<String, Map<String, Integer>> m_lexerTables = new HashMap<String, Map<String, Integer>>();

    static {
        // headers and types are paired by index, headers[i] mapping to types[i], so an entry added
        // to one array must go in the other at the same position.
        String[] headers = { "Content-Type", "Content-Language", "Content-Transfer-Encoding", "Content-Disposition",
                "Content-Description", "Content-ID", "Content-Length" };
        int[] types = { TokenTypes.CONTENT_TYPE, TokenTypes.CONTENT_LANGUAGE, TokenTypes.CONTENT_TRANSFER_ENCODING,
                TokenTypes.CONTENT_DISPOSITION, TokenTypes.CONTENT_DESCRIPTION, TokenTypes.CONTENT_ID,
                TokenTypes.CONTENT_LENGTH };
        // Every name goes into the same table, the one a Lexer built with "command_keywordLexer"
        // reads.
        for (int i = 0; i < headers.length; i++) addKeyword(m_lexerTables, "command_keywordLexer", headers[i], types[i]);
    }

    public Lexer(String lexerName, String buffer) {
        super(m_lexerTables, lexerName, buffer);
    }

    @Override
    protected Token newToken(String value, int type) {
        return new Token(value, type);
    }
}
