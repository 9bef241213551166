package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.rtsp.parser.LexerCore;

import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDP field lexer: the shared LexerCore with this package's Tokens and the "fieldLexer" table
 * of the one-letter field names.
 */
public class Lexer extends LexerCore<Token>
{
    /**
     * Static, so every Lexer instance shares the one "fieldLexer" table filled below.
     */
    private static final Map<String, Map<String, Integer>> m_lexerTables = new HashMap<String, Map<String, Integer>>();

    static {
	// fields[i] maps to types[i], so the two arrays must keep the same length and order.
	String[] fields = { "v", "o", "s", "a", "t", "m", "i", "c", "b", "k" };
	int[] types = { TokenTypes.FIELD_VERSION, TokenTypes.FIELD_ORIGIN, TokenTypes.FIELD_SESSION_NAME,
			TokenTypes.FIELD_ATTRIBUTE, TokenTypes.FIELD_TIME, TokenTypes.FIELD_MEDIA,
			TokenTypes.FIELD_INFORMATION, TokenTypes.FIELD_CONNECTION, TokenTypes.FIELD_BANDWIDTH,
			TokenTypes.FIELD_KEY };
	// Runs once when the class loads.
	for (int i = 0; i < fields.length; i++) addKeyword(m_lexerTables, "fieldLexer", fields[i], types[i]);
    }

    public Lexer(String lexerName, String p_buffer)
    {
	super(m_lexerTables, lexerName, p_buffer);
    }

    @Override
    protected Token newToken(String p_value, int p_type)
    {
	return new Token(p_value, p_type);
    }

    /**
     * As LexerCore.match, except that an ID at the end of the line is empty rather than missing:
     * MediaDescriptionFieldParser reads one after the trailing blank of an m= line and stops there.
     */
    @Override
    public Token match(int p_tok)
	throws ParseException
    {
	final char c = lookAhead(0);
	// A CR, LF or NUL next means the line has ended, so the ID matched is "".
	if (p_tok == TokenTypes.ID && (c == '\r' || c == '\n' || c == '\0'))
	    return newToken("", TokenTypes.ID);
	return super.match(p_tok);
    }

    /** The name before the first '=' of a field line, or null. */
    public static String getFieldName(String p_line)
    {
	return split(p_line, '=', true);
    }

    /** The value after the first '=' of a field line, or null. */
    public static String getFieldValue(String p_line)
    {
	return split(p_line, '=', false);
    }
}
