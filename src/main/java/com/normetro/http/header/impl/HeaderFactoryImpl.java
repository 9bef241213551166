/*
 * Builds headers for HeaderFactory callers: a Connection header that holds its token, and a
 * Content-Type header with no parameters.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ConnectionHeader;
import com.normetro.http.header.ContentTypeHeader;
import com.normetro.http.header.HeaderFactory;

/**
 * The HeaderFactory that HttpFactory loads by name; it needs its public no-argument constructor.
 */
public class HeaderFactoryImpl implements HeaderFactory {

    public ConnectionHeader createConnectionHeader(String token) {
        return new ConnectionHeaderImpl(token);
    }

    public ContentTypeHeader createContentTypeHeader(String contentType, String contentSubType) {
        ContentTypeHeaderImpl header = new ContentTypeHeaderImpl();
        // The type and subtype are set after construction, since ContentTypeHeaderImpl's
        // constructor takes no arguments.
        header.setContentType(contentType);
        header.setContentSubType(contentSubType);
        return header;
    }
}
