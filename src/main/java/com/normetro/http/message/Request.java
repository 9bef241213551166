/*
 * A request is its request line plus the headers and body that Message keeps. The line ends with
 * CRLF and comes before them.
 */
package com.normetro.http.message;

import com.normetro.http.header.impl.RequestLine;

/**
 * An HTTP request: the request line, headers and body.
 */
public class Request extends Message {

    private RequestLine m_requestLine;

    public RequestLine getRequestLine() {
        return m_requestLine;
    }

    public void setRequestLine(RequestLine requestLine) {
        m_requestLine = requestLine;
    }

    /**
     * Both this and encode read the request line without a null check, so setRequestLine must come
     * first.
     */
    public String getMethod() {
        return m_requestLine.getMethod();
    }

    @Override
    public String encode() {
        return m_requestLine.encode() + super.encode();
    }
}
