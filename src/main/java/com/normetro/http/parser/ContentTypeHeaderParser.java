/*
 * Parses a Content-Type header line into a ContentTypeHeaderImpl: the name and colon, then type,
 * subtype and parameters through the inherited mediaType, then trailing whitespace.
 */
package com.normetro.http.parser;

import com.normetro.http.header.Header;
import com.normetro.http.header.impl.ContentTypeHeaderImpl;

import java.text.ParseException;

/**
 * Parser for the Content-Type header: "Content-Type" ":" media-type.
 */
public class ContentTypeHeaderParser extends HeaderParser {

    public ContentTypeHeaderParser(String contentType) {
        super(contentType);
    }

    @Override
    public Header parse() throws ParseException {
        ContentTypeHeaderImpl contentType = new ContentTypeHeaderImpl();
        headerName(CONTENT_TYPE);
        mediaType(contentType);
        m_lexer.trailingWS();
        return contentType;
    }
}
