/*
 * Holds an SDP b= line's type and bandwidth and writes them as "type:bandwidth", e.g. "AS:128"; an
 * unset bandwidth writes 0.
 */
package com.normetro.mimemessage.sdp.fields;

/**
 * b=<bandwidth type>:<bandwidth>
 */
public class BandwidthField extends SDPField
{
    private String m_type;
    private int m_bandwidth;

    public BandwidthField()
    {
	super("b");
    }

    public void setType(String p_type)
    {
	m_type = p_type;
    }

    public void setBandwidth(int p_bandwidth)
    {
	m_bandwidth = p_bandwidth;
    }

    protected String encodeValue()
    {
	return m_type + ":" + m_bandwidth;
    }
}
