package com.normetro.mimemessage.entityheaders;

/**
 * Content-ID: the ID with its angle brackets, e.g. "<part1@host>".
 */
public class ContentIDEntityHeader extends EntityHeader {
    private String m_id;

    public ContentIDEntityHeader() {
        super("Content-ID");
    }

    public void setID(String id) {
        m_id = id;
    }

    protected String encodeBody() {
        // No brackets are added, so the stored ID must already carry them.
        return m_id;
    }
}
