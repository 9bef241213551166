/*
 * Maps a header line to the parser class registered for its name and builds that parser by
 * reflection, passing the whole header text. The lookup ignores case, and names with no entry get
 * a plain HeaderParser. The table and the constructor signature are filled once in the static
 * initializer and only read afterwards. Every class in the table must therefore declare a public
 * constructor that takes a single String.
 */
package com.normetro.rtsp.parser;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.HashMap;

public class ParserFactory {
	/**
	 * Keys are stored lower-cased and looked up with headerName.toLowerCase(), so "CSeq", "cseq"
	 * and "CSEQ" all find CSeqHeaderParser.
	 */
	private static HashMap<String, Class<?>> m_parserTable;
	private static Class<?>[] m_constructorArgs;

	static {
		m_parserTable = new HashMap<String, Class<?>>();
		m_constructorArgs = new Class[1];
		m_constructorArgs[0] = String.class;

		// Accept
		m_parserTable.put("Accept".toLowerCase(), AcceptHeaderParser.class);

		// Accept-Language
		m_parserTable.put("Accept-Language".toLowerCase(), AcceptLanguageHeaderParser.class);

		// Connection
		m_parserTable.put("Connection".toLowerCase(), ConnectionHeaderParser.class);

		// Content-Encoding
		m_parserTable.put("Content-Encoding".toLowerCase(), ContentEncodingHeaderParser.class);

		// Content-Language
		m_parserTable.put("Content-Language".toLowerCase(), ContentLanguageHeaderParser.class);

		// Content-Length
		m_parserTable.put("Content-Length".toLowerCase(), ContentLengthHeaderParser.class);

		// Content-Type
		m_parserTable.put("Content-Type".toLowerCase(), ContentTypeHeaderParser.class);

		// CSeq
		m_parserTable.put("CSeq".toLowerCase(), CSeqHeaderParser.class);

		// Expires
		m_parserTable.put("Expires".toLowerCase(), ExpiresHeaderParser.class);

		// Proxy-Require
		m_parserTable.put("Proxy-Require".toLowerCase(), ProxyRequireHeaderParser.class);

		// Public
		m_parserTable.put("Public".toLowerCase(), PublicHeaderParser.class);

		// Require
		m_parserTable.put("Require".toLowerCase(), RequireHeaderParser.class);

		// RTP-Info
		m_parserTable.put("RTP-Info".toLowerCase(), RTPInfoHeaderParser.class);

		// Session
		m_parserTable.put("Session".toLowerCase(), SessionHeaderParser.class);

		// Server
		m_parserTable.put("Server".toLowerCase(), ServerHeaderParser.class);

		// Transport
		m_parserTable.put("Transport".toLowerCase(), TransportHeaderParser.class);

		// Unsupported
		m_parserTable.put("Unsupported".toLowerCase(), UnsupportedHeaderParser.class);

		// User-Agent
		m_parserTable.put("User-Agent".toLowerCase(), UserAgentHeaderParser.class);
	}

	public static HeaderParser createParser(String header) throws ParseException {
		// get the name field of the header
		String headerName = Lexer.getHeaderName(header);
		String headerValue = Lexer.getHeaderValue(header);

		// A header whose name or value cannot be extracted is rejected at offset 0, before any
		// table lookup.
		if (headerName == null || headerValue == null) {
			throw new ParseException("ParseFactory.createParser: The header name or value is null", 0);
		}

		Class<?> parserClass = m_parserTable.get(headerName.toLowerCase());
		HeaderParser retval = null;

		if (parserClass != null) {
			try {
				// getConstructor fails if the class lacks a public String constructor. That
				// failure, and any exception the constructor throws, surfaces as an Error rather
				// than a ParseException.
				Constructor<?> constructor = parserClass.getConstructor(m_constructorArgs);
				retval = (HeaderParser) constructor.newInstance(new Object[] { header });
			} catch (Exception e) {
				throw new Error("ParseFactory.createParser: " + e);
			}
		} else {
			// Unregistered header names are not an error; they fall back to the generic parser.
			retval = new HeaderParser(header);
		}
		return retval;
	}
}
