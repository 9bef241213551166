/*
 * Holds the version number of an SDP line named "v" and encodes it in decimal.
 */
package com.normetro.mimemessage.sdp.fields;

/**
 * v=<version>
 */
public class VersionField extends SDPField
{
    private int m_version;

    public VersionField()
    {
	super("v");
    }

    public void setVersion(int p_version)
    {
	m_version = p_version;
    }

    protected String encodeValue()
    {
	// An unset version encodes as "0".
	return String.valueOf(m_version);
    }
}
