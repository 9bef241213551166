package com.normetro.http.message;

import com.normetro.http.header.ContentLengthHeader;
import com.normetro.http.header.Header;
import com.normetro.http.header.impl.HeaderList;

import java.util.LinkedHashMap;

/**
 * An HTTP message: its headers, kept by name in any letter case and in the order they came, and
 * its body. Request and Response add the first line.
 */
public abstract class Message {

    /**
     * Keyed by the lowercased name, so lookup ignores case. Replacing a key keeps its first
     * position in the order.
     */
    private final LinkedHashMap<String, Header> m_headers = new LinkedHashMap<String, Header>();
    private String m_messageContent;

    /**
     * A list header that is already present takes the new values after its own.
     */
    public void addHeader(Header header) {
        String key = header.getName().toLowerCase();
        Header present = m_headers.get(key);
        // Two lists merge. Otherwise the new header replaces the old one and takes over the old
        // one's place.
        if (present instanceof HeaderList && header instanceof HeaderList)
            ((HeaderList) present).addAll((HeaderList) header);
        else
            m_headers.put(key, header);
    }

    /**
     * The header of that name, in any letter case, or null.
     */
    public Header getHeader(String name) {
        return m_headers.get(name.toLowerCase());
    }

    public ContentLengthHeader getContentLength() {
        // Null when absent. A header of another type stored under this name throws
        // ClassCastException.
        return (ContentLengthHeader) getHeader(ContentLengthHeader.NAME);
    }

    public void setMessageContent(String content) {
        m_messageContent = content;
    }

    /**
     * The headers, each on its own line, the empty line and the body.
     */
    public String encode() {
        StringBuilder encoding = new StringBuilder();
        for (Header header : m_headers.values())
            encoding.append(header.toString()).append("\r\n");
        // The blank line is always written, even with no headers and no body.
        encoding.append("\r\n");
        // The body is appended as is; no Content-Length is added here.
        if (m_messageContent != null)
            encoding.append(m_messageContent);
        return encoding.toString();
    }
}
