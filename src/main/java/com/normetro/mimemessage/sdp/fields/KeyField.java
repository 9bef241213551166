/*
 * Holds the parts of an SDP k= line and writes them back in that order.
 */
package com.normetro.mimemessage.sdp.fields;

/**
 * k=<method>[:[<uri> ]<key>]
 */
public class KeyField extends SDPField
{
    private String m_method;
    private String m_uri;
    private String m_key;

    public KeyField()
    {
	super("k");
    }

    public void setMethod(String p_method)
    {
	m_method = p_method;
    }

    public void setURI(String p_uri)
    {
	m_uri = p_uri;
    }

    public void setKey(String p_key)
    {
	m_key = p_key;
    }

    protected String encodeValue()
    {
	// With no key, only the method is written, even if a URI is set, e.g. "prompt"; with a key, a
	// set URI and a space come before it.
	if (m_key == null)
	    return m_method;
	return m_method + ":" + (m_uri == null ? "" : m_uri + " ") + m_key;
    }
}
