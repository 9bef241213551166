/*
 * Holds the free text of a Content-Description header and writes it unchanged as the value; an
 * unset description is written as "null".
 */
package com.normetro.mimemessage.entityheaders;

/**
 * Content-Description: free text.
 */
public class ContentDescriptionEntityHeader extends EntityHeader {
    private String m_description;

    public ContentDescriptionEntityHeader() {
        super("Content-Description");
    }

    public void setDescription(String description) {
        m_description = description;
    }

    protected String encodeBody() {
        return m_description;
    }
}
