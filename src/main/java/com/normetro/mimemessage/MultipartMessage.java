/*
 * Holds a multipart body as a list of parts separated by a delimiter line. The constructor
 * prepends "--" to the boundary. parse cuts the text between successive delimiters into
 * PartMessage objects, parses each one at once, and stops at the delimiter followed by "--".
 * encode returns null until parse has filled the list.
 */
package com.normetro.mimemessage;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public class MultipartMessage extends MIMEMessage {
    private List<PartMessage> m_messageList;
    private String m_boundary;

    protected MultipartMessage(String message, String boundary) {
        super(message);
        this.m_boundary = new StringBuilder().append("--").append(boundary).toString();
    }

    public String encode() {
        if (this.m_messageList == null) {
            return null;
        }
        // Starting with CRLF puts the first delimiter at the start of a line.
        StringBuilder builder = new StringBuilder("\r\n");
        for (PartMessage message : this.m_messageList) {
            builder.append(this.m_boundary).append(CRLF);
            builder.append(message.encode());
        }
        builder.append(this.m_boundary).append("--").append(CRLF);
        return builder.toString();
    }

    public List<PartMessage> getPartMessages() {
        return this.m_messageList;
    }

    protected void parse() throws ParseException {
        // Any text before the first delimiter is skipped.
        int index = this.m_message.indexOf(this.m_boundary);
        if (-1 == index) {
            throw new ParseException("MultipartMessage::parse: Boundary not found", 0);
        }
        int offset = index + this.m_boundary.length();
        this.m_messageList = new LinkedList<>();
        // If the first delimiter ends the text, the loop never runs and the list stays empty.
        // Otherwise the loop ends only by return or by exception.
        while (offset < this.m_message.length()) {
            index = this.m_message.indexOf(this.m_boundary, offset);
            if (-1 == index) {
                throw new ParseException("MultipartMessage::parse: Cannot find boundary ", 0);
            }
            // The slice begins right after a delimiter and so starts with that line's CRLF.
            // PartMessage relies on this when a part has no headers.
            PartMessage part = new PartMessage(this.m_message.substring(offset, index));
            part.parse();
            this.m_messageList.add(part);
            offset = index + this.m_boundary.length();
            // At least two characters must follow each delimiter, room for the closing "--"; a
            // body ending right at a delimiter is rejected.
            if (offset + 2 > this.m_message.length()) {
                throw new ParseException("MultipartMessage::parse: Incorrect termination", offset);
            } else if (this.m_message.charAt(offset) == '-' && this.m_message.charAt(offset + 1) == '-') {
                return;
            }
        }
    }
}
