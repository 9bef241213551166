package com.normetro.http.header.impl;

import com.normetro.http.address.URIImpl;

/**
 * The first line of a request: method, URI and HTTP version.
 */
public class RequestLine {

    private String m_method;
    private URIImpl m_uri;
    private String m_httpVersion;

    public String getMethod() {
        return m_method;
    }

    public String getHTTPVersion() {
        return m_httpVersion;
    }

    public void setMethod(String method) {
        m_method = method;
    }

    public void setURI(URIImpl uri) {
        m_uri = uri;
    }

    public void setHTTPVersion(String httpVersion) {
        m_httpVersion = httpVersion;
    }

    /**
     * "GET /path HTTP/1.0" with its CRLF.
     */
    public String encode() {
        // Every field must be set first. An unset URI throws NullPointerException, and unset
        // strings write "null".
        return m_method + " " + m_uri.encode() + " " + m_httpVersion + "\r\n";
    }
}
