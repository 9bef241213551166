package com.normetro.http.header.impl;

/**
 * The first line of a response: HTTP version, status code and reason phrase.
 */
public class StatusLine {

    private String m_httpVersion;
    private int m_statusCode;
    private String m_reasonPhrase;

    public int getStatusCode() {
        return m_statusCode;
    }

    public void setHTTPVersion(String httpVersion) {
        m_httpVersion = httpVersion;
    }

    public void setStatusCode(int statusCode) {
        m_statusCode = statusCode;
    }

    public void setReasonPhrase(String reasonPhrase) {
        m_reasonPhrase = reasonPhrase;
    }

    /**
     * "HTTP/1.0 200 OK" with its CRLF.
     */
    public String encode() {
        // The version is written as given, so it has to carry "HTTP/" itself; MessageFactory
        // copies it from the request.
        return m_httpVersion + " " + m_statusCode + " " + m_reasonPhrase + "\r\n";
    }
}
