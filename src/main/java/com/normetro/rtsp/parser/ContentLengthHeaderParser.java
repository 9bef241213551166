/*
 * Parses a Content-Length header. It reads the digits after the colon and stores them as an int.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ContentLengthHeaderImpl;

import java.text.ParseException;

/**
 * Parser for the Content-Length Header
 *
 */
public class ContentLengthHeaderParser extends HeaderParser {

    public ContentLengthHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ContentLengthHeaderParser(String contentLength) {
        super(contentLength);
    }

    @Override
    public Header parse() throws ParseException {
        try {
            ContentLengthHeaderImpl contentLength = new ContentLengthHeaderImpl();
            headerName(TokenTypes.CONTENT_LENGTH);
            // "Content-Length: 512" gives 512. Too large a value makes parseInt throw
            // NumberFormatException, which the IllegalArgumentException catch below also handles
            // because it is the parent class.
            contentLength.setContentLength(Integer.parseInt(m_lexer.number()));
            m_lexer.trailingWS();

            return contentLength;
        } catch (IllegalArgumentException ex) {
            throw createParseException("ContentLengthHeaderParser::parse: " + ex.getMessage());
        }
    }
}
