package com.normetro.rtsp.message;

import com.normetro.rtsp.header.impl.RequestLine;

/**
 * An RTSP request: its request line, then the headers and body of Message.
 *
 */
public class Request extends Message {
    private RequestLine m_requestLine;

    public Request() {
        // Starts with an empty request line, so m_requestLine is not null before setRequestLine is
        // called.
        m_requestLine = new RequestLine();
    }

    public void setRequestLine(RequestLine requestLine) {
        m_requestLine = requestLine;
    }

    public String getMethod() {
        return m_requestLine.getMethod();
    }

    /** The request's URL as written, e.g. "rtsp://host:554/live.sdp/trackID=1". */
    public String getRequestURI() {
        return m_requestLine.getURI().encode();
    }

    @Override
    public String getRTSPVersion() {
        return m_requestLine.getRTSPVersion();
    }

    @Override
    public void setRTSPVersion(String version) {
        m_requestLine.setRTSPVersion(version);
    }

    @Override
    public String encode() {
        // The request line comes first, then the headers, the empty line and the body from
        // Message.encode.
        return m_requestLine.encode() + super.encode();
    }
}
