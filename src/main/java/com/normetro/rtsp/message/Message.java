package com.normetro.rtsp.message;

import com.normetro.rtsp.header.ContentLengthHeader;
import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ContentLengthHeaderImpl;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

/**
 * An RTSP message: headers in the order added, then an optional body. Request and Response add
 * the first line.
 *
 */
public abstract class Message {
    /**
     * A LinkedList keeps headers in the order added, so encode writes them that way; a second
     * header of the same name is kept, not replaced.
     */
    private List<Header> m_headers = new LinkedList<Header>();
    private String m_messageContent;

    public abstract String getRTSPVersion();

    public abstract void setRTSPVersion(String version) throws ParseException;

    public void addHeader(Header header) {
        m_headers.add(header);
    }

    /**
     * The first header of that name, in any case; a repeatable header (Transport, RTP-Info,
     * Public...) comes as its list.
     */
    public Header getHeader(String name) {
        for (Header header : m_headers) {
            // Names match in any case, so "content-length" finds "Content-Length"; only the first
            // match is returned.
            if (header.getName().equalsIgnoreCase(name)) {
                return header;
            }
        }
        return null;
    }

    public ContentLengthHeader getContentLength() {
        // A header under this name must be a ContentLengthHeader, or the cast throws
        // ClassCastException.
        return (ContentLengthHeader) getHeader(ContentLengthHeader.NAME);
    }

    public String getMessageContent() {
        return m_messageContent;
    }

    /**
     * Sets the body and makes the Content-Length header give its length.
     */
    public void setMessageContent(String content) {
        m_messageContent = content;
        ContentLengthHeader contentLength = getContentLength();
        if (contentLength == null) {
            contentLength = new ContentLengthHeaderImpl();
            addHeader(contentLength);
        }
        // A null body sets the length to 0 and keeps the header.
        contentLength.setContentLength(content == null ? 0 : content.length());
    }

    /**
     * The headers, the empty line and the body; the first line is the subclass's.
     */
    public String encode() {
        StringBuilder b = new StringBuilder();
        for (Header header : m_headers) {
            b.append(header.toString());
        }
        // The empty line that ends the header block is always written, even with no headers and no
        // body.
        b.append("\r\n");
        if (m_messageContent != null) {
            b.append(m_messageContent);
        }
        return b.toString();
    }
}
