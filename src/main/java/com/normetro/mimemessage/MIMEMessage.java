/*
 * Parses MIME body text into a tree of message objects and encodes it back to text. parseMessage
 * picks a subclass from the media type, builds it with the raw content and then calls its parse.
 * encode rebuilds the text, and toString simply returns it. prepareHeaders is shared by the
 * subclasses: it splits header text into CRLF-terminated lines and folds continuation lines into
 * the line before them.
 */
package com.normetro.mimemessage;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public abstract class MIMEMessage {
    protected static final String CRLF = "\r\n";
    protected String m_message;

    protected MIMEMessage() {
        this.m_message = null;
    }

    protected MIMEMessage(String message) {
        this.m_message = message;
    }

    /**
     * The subtype only matters for "application": application/sdp becomes an SDPMessage, and every
     * other unknown type, like "text", becomes a TextMessage. "multipart" needs a non-null
     * boundary of at most 70 characters.
     */
    public static MIMEMessage parseMessage(String content, String mainType, String subType, String boundary) throws ParseException {
        if (content == null || mainType == null || subType == null) {
            throw new IllegalArgumentException("MIMEMessage::parseMessage: null parameter");
        }
        MIMEMessage message;
        if (mainType.equalsIgnoreCase("multipart")) {
            if (boundary == null) {
                throw new ParseException("MIMEMessage::parseMessage: Invalid boundary", 0);
            }
            if (boundary.length() > 70) {
                throw new ParseException(new StringBuffer().append("MIMEMessage::parseMessage: boundaries can be maximum 70 character long: ").append(boundary.length()).toString(), 0);
            }
            message = new MultipartMessage(content, boundary);
        } else if (mainType.equalsIgnoreCase("text")) {
            message = new TextMessage(content);
        } else if (mainType.equalsIgnoreCase("application") && subType.equalsIgnoreCase("sdp")) {
            message = new SDPMessage(content);
        } else {
            message = new TextMessage(content);
        }
        // Constructors only store the text, so parse must run before the result is returned; any
        // ParseException it raises goes to the caller.
        message.parse();
        return message;
    }

    public abstract String encode();

    protected abstract void parse() throws ParseException;

    /**
     * Each entry keeps its trailing CRLF, except a last line that had none. A line starting with
     * space or tab loses that whitespace and is joined to the previous entry with one space,
     * replacing that entry's CRLF. For example, "A: 1\r\n 2\r\n" gives the single entry "A: 1
     * 2\r\n".
     */
    protected List<String> prepareHeaders(String text) {
        int position = 0;

        StringBuilder newText = new StringBuilder(text);

        // TODO: Leading LWS is ignored
        while (newText.length() > 0 && (newText.charAt(0) == '\r' || newText.charAt(0) == '\n' || newText.charAt(0) == ' ' || newText.charAt(0) == '\t')) {
            newText.deleteCharAt(0);
        }

        LinkedList<String> headerList = new LinkedList<>();
        while (position < newText.length()) {
            int endPosition = newText.indexOf(CRLF, position);
            if (endPosition == -1) {
                // No final CRLF: take the rest of the text
                endPosition = newText.length();
            }
            // With no CRLF left, endPosition equals the length, and Math.min stops the slice at
            // the end of the text rather than two characters past it.
            String header = newText.substring(position, Math.min(endPosition + 2, newText.length()));
            position = endPosition + 2;
            if (header.length() == 0) {
                break;
            }
            if (header.equals(CRLF)) {
                // position has already moved past the empty line, so a blank line is skipped
                // rather than ending the scan.
                continue;
            }
            if (header.charAt(0) == ' ' || header.charAt(0) == '\t') {
                // Leading LWS, remove it.
                while (header.charAt(0) == ' ' || header.charAt(0) == '\t') {
                    header = header.substring(1, header.length());
                }
                // A continuation line with nothing before it is kept as its own entry after
                // stripping.
                if (headerList.size() != 0) {
                    String previousHeader = headerList.remove(headerList.size() - 1);
                    header = new StringBuilder().append(previousHeader.substring(0, previousHeader.length() - 2)).append(" ").append(header).toString();
                }
            }
            headerList.add(header);
        }
        return headerList;
    }

    public String toString() {
        return encode();
    }
}
