package com.normetro.mimemessage.entityheaders;

/**
 * An entity header of a MIME body part: its name and a value that each header type encodes.
 */
public abstract class EntityHeader {
    protected static final String CRLF = "\r\n";
    protected String m_headerName;

    protected EntityHeader(String headerName) {
        m_headerName = headerName;
    }

    /**
     * The value as written after "name: ".
     */
    protected abstract String encodeBody();

    /**
     * The whole header line, e.g. "Content-Length: 12\r\n".
     */
    public String encode() {
        // Subclasses return the value only; name, ": " and CRLF are added here, so encodeBody must
        // not end the line.
        return m_headerName + ": " + encodeBody() + CRLF;
    }
}
