/*
 * Writes an SDP o= line by putting username, session id and version before the network type,
 * address type and address that it inherits from ConnectionField, whose protected constructor it
 * calls with the name "o".
 */
package com.normetro.mimemessage.sdp.fields;

/**
 * o=<username> <session id> <version> <network type> <address type> <address>
 */
public class OriginField extends ConnectionField
{
    private String m_username;
    private long m_sessionId;
    private long m_sessionVersion;

    public OriginField()
    {
	super("o");
    }

    public void setUsername(String p_username)
    {
	m_username = p_username;
    }

    public void setSessionId(long p_sessionId)
    {
	m_sessionId = p_sessionId;
    }

    public void setSessionVersion(long p_sessionVersion)
    {
	m_sessionVersion = p_sessionVersion;
    }

    protected String encodeValue()
    {
	// super.encodeValue supplies the last three values, giving e.g. "- 1 1 IN IP4 host".
	return m_username + " " + m_sessionId + " " + m_sessionVersion + " " + super.encodeValue();
    }
}
