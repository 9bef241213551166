/*
 * Represents one body part of a multipart message: a list of entity headers and a nested
 * MIMEMessage for the body. parse splits the text at the first blank line and turns each header
 * line into an EntityHeader through EntityHeaderParser. It takes type, subtype and boundary from
 * the Content-Type header and passes the body to MIMEMessage.parseMessage, which can recurse into
 * a further multipart.
 */
package com.normetro.mimemessage;

import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.mimemessage.entityheadersparser.EntityHeaderParser;

import java.text.ParseException;
import java.util.LinkedList;
import java.util.List;

public class PartMessage extends MIMEMessage {
    private MIMEMessage m_content;
    private List<EntityHeader> m_headers;

    public PartMessage(String message) {
        super(message);
    }

    public String encode() {
        StringBuilder builder = new StringBuilder();
        // Headers are null when the part had none; the blank line that ends them is written
        // either way, as parse requires it.
        if (this.m_headers != null) {

            for (EntityHeader header : this.m_headers) {
                builder.append(header.encode());
            }
        }
        builder.append(CRLF);
        // m_content must be set, by parse or setMessage, before encode is called.
        builder.append(this.m_content.encode());
        return builder.toString();
    }

    public List<EntityHeader> getEntityHeaders() {
        return this.m_headers;
    }

    public MIMEMessage getMessage() {
        return this.m_content;
    }

    public void parse() throws ParseException {
        String contentType = null;
        String subType = null;
        int index = this.m_message.indexOf("\r\n\r\n");
        if (index == -1) {
            throw new ParseException("PartMessage::parse: ", 0);
        }
        // The slice keeps the CRLF of the last header line. For "A: 1\r\n\r\nbody", index is 4 and
        // the slice is "A: 1\r\n".
        List<String> headers = prepareHeaders(this.m_message.substring(0, CRLF.length() + index));
        String boundary = null;
        if (headers.size() != 0) {
            this.m_headers = new LinkedList<>();
            ContentTypeEntityHeader contentTypeHeader = null;
            for (String headerText : headers) {
                EntityHeader header = EntityHeaderParser.parseEntityHeader(headerText);
                this.m_headers.add(header);
                if (header instanceof ContentTypeEntityHeader) {
                    // If several Content-Type headers appear, the last one wins.
                    contentTypeHeader = (ContentTypeEntityHeader) header;
                }
            }

            if (contentTypeHeader != null) {
                contentType = contentTypeHeader.getContentType();
                subType = contentTypeHeader.getContentSubType();
                boundary = contentTypeHeader.getBoundary();
            }
        }
        // A missing type or subtype falls back to text/plain and drops any boundary, so the body
        // is kept as plain text.
        if (contentType == null || subType == null) {
            contentType = "text";
            subType = "plain";
            boundary = null;
        }
        // The body starts after the four characters of the blank-line sequence.
        this.m_content = MIMEMessage.parseMessage(this.m_message.substring(index + (CRLF.length() * 2), this.m_message.length()), contentType, subType, boundary);
    }

    public void setEntityHeaders(List<EntityHeader> headers) {
        this.m_headers = headers;
    }

    public void setMessage(MIMEMessage message) {
        this.m_content = message;
    }
}
