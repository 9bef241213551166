package com.normetro.rtsp.parser;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The lexer core shared by the rtsp, http and mimemessage parsers. Each package's Lexer extends it
 * with its own Token class and its own keyword tables; the token type values it uses (ID, END,
 * WHITESPACE, DIGIT, ALPHA and single characters as their own code) are the same in every package.
 *
 * @param <T> the package's Token class
 */
public abstract class LexerCore<T> {
	public static final int START = 2048;
	public static final int END = 4096;
	/**
	 * ID and VALUE lie between START and END, so match must test them before it treats a type in
	 * that range as a keyword.
	 */
	public static final int ID = 4095;
	/** A value token: every character up to whitespace, ';' or ','. */
	public static final int VALUE = 4093;
	/**
	 * A single character is matched by its own char code; for ASCII that code is far below START.
	 */
	public static final int WHITESPACE = 4097;
	public static final int DIGIT = 4098;
	public static final int ALPHA = 4099;

	private final Map<String, Map<String, Integer>> m_tables;
	private Map<String, Integer> m_keywords;
	protected String m_buffer;
	protected int m_ptr;
	private int m_savedPtr;
	private T m_currentMatch;

	/**
	 * Constructor.
	 * @param tables the package's keyword tables: lexer name to (lower-case keyword to token type)
	 * @param lexerName the table to start with
	 * @param buffer the text to read
	 */
	protected LexerCore(Map<String, Map<String, Integer>> tables, String lexerName, String buffer) {
		m_tables = tables;
		m_buffer = buffer;
		selectLexer(lexerName);
	}

	/** Makes a token of the package's Token class. */
	protected abstract T newToken(String value, int type);

	/** Adds a keyword to one of the tables that a package's Lexer builds. */
	protected static void addKeyword(Map<String, Map<String, Integer>> tables, String lexerName, String keyword, int type) {
		Map<String, Integer> table = tables.get(lexerName);
		if (table == null) {
			table = new HashMap<String, Integer>();
			tables.put(lexerName, table);
		}
		table.put(keyword.toLowerCase(), type);
	}

	/** Selects the keyword table used from here on; an unknown name has no keywords. */
	public void selectLexer(String lexerName) {
		m_keywords = m_tables.get(lexerName);
		// An unknown name gets an empty table, so every token then reads as ID rather than
		// failing.
		if (m_keywords == null) m_keywords = new HashMap<String, Integer>();
	}

	public String getBuffer() {
		return m_buffer;
	}

	public int getPosition() {
		return m_ptr;
	}

	public void rewindInputPosition(int position) {
		m_ptr = position;
	}

	/** The last token that match returned. */
	public T getMatch() {
		return m_currentMatch;
	}

	/** The character k places ahead, or '\0' past the end of the buffer. */
	public char lookAhead(int k) throws ParseException {
		int i = m_ptr + k;
		// Callers read '\0' as the end of input.
		return i < m_buffer.length() ? m_buffer.charAt(i) : '\0';
	}

	public void consume(int n) {
		m_ptr += n;
	}

	/** Consumes what the last peekNextToken call looked at. */
	public void consume() {
		// This only makes sense right after peekNextToken; it jumps to where that peek stopped.
		m_ptr = m_savedPtr;
	}

	/** The type of a keyword in the current table, or ID. */
	protected int keywordType(String value) {
		Integer type = m_keywords.get(value.toLowerCase());
		return type == null ? ID : type.intValue();
	}

	private T nextToken() {
		// At the end, every call gives an END token with an empty value.
		if (m_ptr >= m_buffer.length()) return newToken("", END);
		char c = m_buffer.charAt(m_ptr);
		if (isTokenChar(c)) {
			// A whole run of token characters is one token: a keyword's type if it is in the
			// current table, otherwise ID.
			String value = ttoken();
			return newToken(value, keywordType(value));
		}
		m_ptr++;
		// Any other character, whitespace included, is a one-character token whose type is its
		// char code.
		return newToken(charAsString(c), c);
	}

	public T peekNextToken() {
		return peekNextToken(1).get(0);
	}

	/** The next n tokens, left in place; consume() takes them. */
	public ArrayList<T> peekNextToken(int n) {
		int start = m_ptr;
		ArrayList<T> tokens = new ArrayList<T>();
		for (int i = 0; i < n; i++) tokens.add(nextToken());
		// Records where the peek stopped for consume(), then restores the start, so peeking never
		// moves the position.
		m_savedPtr = m_ptr;
		m_ptr = start;
		return tokens;
	}

	/**
	 * Matches a token of the given type: ID, VALUE, a keyword of the current table, ALPHA, DIGIT or
	 * a single character.
	 */
	public T match(int tok) throws ParseException {
		char c = lookAhead(0);
		if (tok == ID) {
			if (!isTokenChar(c)) throw createParseException("ID expected");
			// A keyword also matches as ID here, because the table is not checked.
			m_currentMatch = newToken(ttoken(), ID);
		} else if (tok == VALUE) {
			int start = m_ptr;
			while (m_ptr < m_buffer.length() && !isValueEnd(m_buffer.charAt(m_ptr))) m_ptr++;
			if (m_ptr == start) throw createParseException("Value expected");
			m_currentMatch = newToken(m_buffer.substring(start, m_ptr), ID);
		} else if (tok > START && tok < END) {
			int start = m_ptr;
			String value = ttoken();
			if (value.length() == 0 || keywordType(value) != tok) {
				// Every failing branch leaves m_ptr where it was, so a caller can try another
				// alternative.
				m_ptr = start;
				throw createParseException("Unexpected token " + value);
			}
			m_currentMatch = newToken(value, tok);
		} else if (tok == ALPHA || tok == DIGIT) {
			if (tok == ALPHA ? !isAlpha(c) : !isDigit(c)) throw createParseException("Expecting " + (tok == ALPHA ? "ALPHA" : "DIGIT"));
			m_ptr++;
			m_currentMatch = newToken(charAsString(c), tok);
		} else {
			if (c != (char) tok) throw createParseException("Expecting '" + (char) tok + "'");
			m_ptr++;
			m_currentMatch = newToken(charAsString(c), tok);
		}
		return m_currentMatch;
	}

	private ParseException createParseException(String message) {
		// The error offset is the position where matching failed.
		return new ParseException(m_buffer + "\n" + message, m_ptr);
	}

	private static boolean isValueEnd(char c) {
		return c == ' ' || c == '\t' || c == '\r' || c == '\n' || c == ';' || c == ',';
	}

	/** Skips spaces and tabs. */
	public void SPorHT() {
		while (m_ptr < m_buffer.length() && (m_buffer.charAt(m_ptr) == ' ' || m_buffer.charAt(m_ptr) == '\t')) m_ptr++;
	}

	/** Skips the whitespace and the line end that close a header or field. */
	public void trailingWS() {
		while (m_ptr < m_buffer.length() && Character.isWhitespace(m_buffer.charAt(m_ptr))) m_ptr++;
	}

	/** The digits at the position, possibly none. */
	public String number() {
		int start = m_ptr;
		while (m_ptr < m_buffer.length() && isDigit(m_buffer.charAt(m_ptr))) m_ptr++;
		// Gives "" when there is no digit; port() relies on parseInt("") throwing.
		return m_buffer.substring(start, m_ptr);
	}

	/** The token characters at the position, possibly none. */
	public String ttoken() {
		int start = m_ptr;
		while (m_ptr < m_buffer.length() && isTokenChar(m_buffer.charAt(m_ptr))) m_ptr++;
		// Gives "" when there is no token character; host() turns that into an error.
		return m_buffer.substring(start, m_ptr);
	}

	/** A quoted string, without its quotes; null when no quote is at the position. */
	public String quotedString() throws ParseException {
		// Gives null, not an error, when no quote is present, so callers must check for null.
		if (lookAhead(0) != '"') return null;
		consume(1);
		return getString('"');
	}

	/** A comment in parentheses (which may nest), without its outer parentheses. */
	public String comment() throws ParseException {
		StringBuilder b = new StringBuilder();
		if (lookAhead(0) != '(') return null;
		consume(1);
		// Each '(' adds to the depth and only the ')' that brings it back to 0 closes the comment.
		// For example, "(a (b) c)" gives "a (b) c".
		int depth = 1;
		while (true) {
			char c = lookAhead(0);
			if (c == '\0') throw createParseException("Unterminated comment");
			consume(1);
			// The escaped character is kept without its backslash and never changes the depth,
			// even when it is '(' or ')'.
			if (c == '\\') {
				c = lookAhead(0);
				if (c == '\0') throw createParseException("Unterminated comment");
				consume(1);
			} else if (c == '(') {
				depth++;
			} else if (c == ')' && --depth == 0) {
				return b.toString();
			}
			b.append(c);
		}
	}

	/** The text up to c, which is consumed and not returned; a backslash escapes a character. */
	public String getString(char c) throws ParseException {
		StringBuilder b = new StringBuilder();
		while (true) {
			char next = lookAhead(0);
			if (next == '\0') throw createParseException("Expecting '" + c + "'");
			consume(1);
			// The delimiter is consumed but not returned. For example, getString('"') on ab\"c"
			// gives ab"c.
			if (next == c) return b.toString();
			if (next == '\\') {
				next = lookAhead(0);
				if (next == '\0') throw createParseException("Expecting '" + c + "'");
				consume(1);
			}
			b.append(next);
		}
	}

	/** The text up to delim, which is left in place. */
	public String getNextToken(char delim) throws ParseException {
		int end = m_buffer.indexOf(delim, m_ptr);
		if (end < 0) throw createParseException("Expecting '" + delim + "'");
		String s = m_buffer.substring(m_ptr, end);
		// The delimiter is left in place for the caller to consume.
		m_ptr = end;
		return s;
	}

	/**
	 * A host at the position: a name, a dotted IPv4 address or a bracketed IPv6 reference
	 * ("[::1]"); a missing host is refused.
	 */
	public String host() throws ParseException {
		if (lookAhead(0) == '[') {
			consume(1);
			// The brackets are kept so the host stays usable in a URL; what lies inside them is
			// not checked.
			return "[" + getString(']') + "]";
		}
		String host = ttoken();
		if (host.length() == 0) throw createParseException("Expecting host");
		return host;
	}

	/** An optional ':' and port after a host, or -1; a ':' without digits is refused. */
	public int port() throws ParseException {
		// -1 means no port was written.
		if (lookAhead(0) != ':') return -1;
		consume(1);
		try {
			// ":554" gives 554. A ':' with no digits gives "", and a number too large for an int
			// makes parseInt throw too; both become "Bad port".
			return Integer.parseInt(number());
		} catch (NumberFormatException ex) {
			throw createParseException("Bad port");
		}
	}

	/** The rest of the line, with its line end. */
	public String getLine() {
		int start = m_ptr;
		int end = m_buffer.indexOf('\n', m_ptr);
		// Without a '\n', the rest of the buffer is returned.
		m_ptr = end < 0 ? m_buffer.length() : end + 1;
		return m_buffer.substring(start, m_ptr);
	}

	/** The next n characters, left in place. */
	public String charAsString(int n) {
		// Clipped at the end of the buffer, so this can give fewer than n characters.
		return m_buffer.substring(m_ptr, Math.min(m_buffer.length(), m_ptr + n));
	}

	public static String charAsString(char c) {
		return String.valueOf(c);
	}

	/** The name before the first ':' of a header line, or null. */
	public static String getHeaderName(String line) {
		return split(line, ':', true);
	}

	/** The value after the first ':' of a header line, or null. */
	public static String getHeaderValue(String line) {
		return split(line, ':', false);
	}

	protected static String split(String line, char separator, boolean name) {
		if (line == null) return null;
		int i = line.indexOf(separator);
		// A line with no separator gives null for both the name and the value.
		if (i < 0) return null;
		return (name ? line.substring(0, i) : line.substring(i + 1)).trim();
	}

	public static boolean isTokenChar(char c) {
		// ':', ';', ',', '/', '=', '[' and whitespace are not token characters, so each of them
		// ends a token.
		return isAlpha(c) || isDigit(c) || "-.!%*_+`'~".indexOf(c) >= 0;
	}

	public static boolean isAlpha(char c) {
		return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
	}

	public static boolean isDigit(char c) {
		return c >= '0' && c <= '9';
	}

	public static boolean isHexDigit(char c) {
		return isDigit(c) || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F');
	}
}
