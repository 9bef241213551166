/*
 * Parses a Content-Length header line: after the name and colon, the lexer's digits are converted
 * to an int and wrapped in a ContentLengthHeaderImpl.
 */
package com.normetro.http.parser;

import com.normetro.http.header.Header;
import com.normetro.http.header.impl.ContentLengthHeaderImpl;

import java.text.ParseException;

/**
 * Parser for the Content-Length header: "Content-Length" ":" 1*DIGIT.
 */
public class ContentLengthHeaderParser extends HeaderParser {

    public ContentLengthHeaderParser(String contentLength) {
        super(contentLength);
    }

    @Override
    public Header parse() throws ParseException {
        headerName(CONTENT_LENGTH);
        try {
            ContentLengthHeaderImpl contentLength = new ContentLengthHeaderImpl(Integer.parseInt(m_lexer.number()));
            m_lexer.trailingWS();
            return contentLength;
        } catch (NumberFormatException ex) {
            throw createParseException("ContentLengthHeaderParser::parse: " + ex.getMessage());
        }
    }
}
