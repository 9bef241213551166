/*
 * Holds the body length as a long and writes it in decimal, so an unset header writes "0".
 */
package com.normetro.mimemessage.entityheaders;

/**
 * Content-Length: the body's length as a number.
 */
public class ContentLengthEntityHeader extends EntityHeader {
    private long m_contentLength;

    public ContentLengthEntityHeader() {
        super("Content-Length");
    }

    public void setContentLength(long contentLength) {
        m_contentLength = contentLength;
    }

    protected String encodeBody() {
        return String.valueOf(m_contentLength);
    }
}
