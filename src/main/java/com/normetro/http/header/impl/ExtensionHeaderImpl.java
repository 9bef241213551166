/*
 * Keeps a header's value as a string and writes it unchanged after the name. ConnectionHeaderImpl
 * builds on it, using the token as the value.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.ExtensionHeader;

/**
 * A header with a plain value, such as x-sessioncookie.
 */
public class ExtensionHeaderImpl extends HeaderImpl implements ExtensionHeader {

    private String m_value;

    public ExtensionHeaderImpl(String headerName, String value) {
        super(headerName);
        m_value = value;
    }

    public String getValue() {
        return m_value;
    }

    @Override
    protected String encodeBody() {
        return m_value;
    }
}
