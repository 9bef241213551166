package com.normetro.http.message;

import com.normetro.http.header.impl.StatusLine;

/**
 * An HTTP response: the status line, headers and body.
 */
public class Response extends Message {

    public static final int OK = 200;
    public static final int SERVER_INTERNAL_ERROR = 500;

    private StatusLine m_statusLine;

    /**
     * The reason text of the status codes this package answers with.
     */
    public static String getReasonPhrase(int statusCode) {
        // Any status other than these two constants gives "Unknown Reason", so a new constant
        // needs a case here too.
        switch (statusCode) {
            case OK:
                return "OK";
            case SERVER_INTERNAL_ERROR:
                return "Internal Server Error";
            default:
                return "Unknown Reason";
        }
    }

    public void setStatusLine(StatusLine statusLine) {
        m_statusLine = statusLine;
    }

    public int getStatusCode() {
        // setStatusLine must be called before this or encode, since both read the status line
        // directly.
        return m_statusLine.getStatusCode();
    }

    @Override
    public String encode() {
        return m_statusLine.encode() + super.encode();
    }
}
