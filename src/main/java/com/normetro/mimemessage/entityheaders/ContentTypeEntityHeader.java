package com.normetro.mimemessage.entityheaders;

import com.normetro.mimemessage.util.QuotedObject;

/**
 * Content-Type: type "/" subtype, then parameters such as the boundary of a multipart body.
 */
public class ContentTypeEntityHeader extends ParametersEntityHeader {
    private String m_contentType;
    private String m_contentSubType;

    public ContentTypeEntityHeader() {
        super("Content-Type");
    }

    public String getContentType() {
        return m_contentType;
    }

    public void setContentType(String contentType) {
        m_contentType = contentType;
    }

    public String getContentSubType() {
        return m_contentSubType;
    }

    public void setContentSubType(String contentSubType) {
        m_contentSubType = contentSubType;
    }

    /**
     * The boundary parameter, without the quotes of a quoted one; null if there is none.
     */
    public String getBoundary() {
        Object boundary = m_parameters.getValue("boundary");
        // A quoted value is stored as a QuotedObject, so it is unwrapped here instead of using
        // toString.
        if (boundary instanceof QuotedObject) {
            return ((QuotedObject) boundary).getAsString();
        }
        return boundary == null ? null : boundary.toString();
    }

    protected String encodeBody() {
        // Type and subtype are joined by '/', e.g. "multipart/mixed", then any parameters follow.
        return m_contentType + "/" + m_contentSubType + encodeParameters();
    }
}
