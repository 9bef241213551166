/*
 * Holds the session name of an SDP line named "s" and gives it unchanged as the encoded value.
 */
package com.normetro.mimemessage.sdp.fields;

/**
 * s=<session name>
 */
public class SessionNameField extends SDPField
{
    private String m_sessionName;

    public SessionNameField()
    {
	super("s");
    }

    public void setSessionName(String p_sessionName)
    {
	m_sessionName = p_sessionName;
    }

    protected String encodeValue()
    {
	// Null until setSessionName is called.
	return m_sessionName;
    }
}
