package com.normetro.mimemessage.entityheaders;

/**
 * A header with no parser of its own: its name and the rest of its line.
 */
public class ExtensionEntityHeader extends EntityHeader {
    private String m_value;

    public ExtensionEntityHeader(String headerName) {
        super(headerName);
    }

    public void setValue(String value) {
        m_value = value;
    }

    protected String encodeBody() {
        // The value is written back exactly as set.
        return m_value;
    }
}
