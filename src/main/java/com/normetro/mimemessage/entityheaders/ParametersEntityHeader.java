package com.normetro.mimemessage.entityheaders;

import com.normetro.mimemessage.util.NameValueList;

/**
 * An entity header whose value is followed by "; name=value" parameters.
 */
public abstract class ParametersEntityHeader extends EntityHeader {
    protected NameValueList m_parameters;

    protected ParametersEntityHeader(String headerName) {
        super(headerName);
        // The list puts "; " only between entries; encodeParameters adds the leading one.
        m_parameters = new NameValueList("parameters", "; ");
    }

    public NameValueList getParameters() {
        return m_parameters;
    }

    public void removeParameters() {
        // A new list replaces the old one, so a list taken earlier from getParameters no longer
        // affects encoding.
        m_parameters = new NameValueList("parameters", "; ");
    }

    /**
     * The parameters as written after the value: empty, or "; " and the list.
     */
    protected String encodeParameters() {
        return m_parameters.isEmpty() ? "" : "; " + m_parameters.encode();
    }
}
