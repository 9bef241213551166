/*
 * Keeps a Content-Length as an int and writes it in decimal after the name, so 512 is written as
 * "Content-Length: 512".
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ContentLengthHeader;

public class ContentLengthHeaderImpl extends HeaderImpl implements ContentLengthHeader {

    private int m_contentLength;

    public ContentLengthHeaderImpl(int contentLength) {
        super(NAME);
        m_contentLength = contentLength;
    }

    public int getContentLength() {
        return m_contentLength;
    }

    @Override
    protected String encodeBody() {
        return String.valueOf(m_contentLength);
    }
}
