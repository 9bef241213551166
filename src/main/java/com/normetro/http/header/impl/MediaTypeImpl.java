/*
 * Keeps a media type's type, subtype and parameter list and writes them as the header value. The
 * Accept and Content-Type headers both use it.
 */
package com.normetro.http.header.impl;

import com.normetro.http.header.MediaType;
import com.normetro.http.util.NameValueList;

/**
 * A header whose value is a media type, "type/subtype" with optional ";name=value" parameters.
 */
public abstract class MediaTypeImpl extends HeaderImpl implements MediaType {

    private String m_contentType;
    private String m_contentSubType;
    /**
     * Starts empty. Callers reach it through getParameters to add entries.
     */
    private NameValueList m_parameters = new NameValueList("parameters", ";");

    protected MediaTypeImpl(String headerName) {
        super(headerName);
    }

    public String getContentType() {
        return m_contentType;
    }

    public String getContentSubType() {
        return m_contentSubType;
    }

    public void setContentType(String contentType) {
        m_contentType = contentType;
    }

    public void setContentSubType(String contentSubType) {
        m_contentSubType = contentSubType;
    }

    public NameValueList getParameters() {
        return m_parameters;
    }

    @Override
    protected String encodeBody() {
        String body = m_contentType + "/" + m_contentSubType;
        // With no parameters the value is just "type/subtype", for example "text/html". Otherwise
        // ";" and the encoded list follow. A type or subtype that was never set is written as
        // "null".
        return m_parameters.isEmpty() ? body : body + ";" + m_parameters.encode();
    }
}
