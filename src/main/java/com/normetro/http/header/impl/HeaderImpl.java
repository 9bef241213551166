package com.normetro.http.header.impl;

import com.normetro.http.header.Header;

/**
 * Base of the header implementations: the name, and "Name: value" as the written form.
 */
public abstract class HeaderImpl implements Header {

    protected String m_headerName;

    protected HeaderImpl(String headerName) {
        m_headerName = headerName;
    }

    public String getName() {
        return m_headerName;
    }

    /**
     * The value part of the header, as written after "Name: ".
     */
    protected abstract String encodeBody();

    public String toString() {
        // Written with no line end; Message.encode adds the CRLF. Subclasses supply only the
        // value.
        return m_headerName + ": " + encodeBody();
    }
}
