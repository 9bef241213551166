package com.normetro.mimemessage.sdp.fields;

/**
 * c=<network type> <address type> <connection address>
 */
public class ConnectionField extends SDPField
{
    private String m_netType;
    private String m_addressType;
    private String m_address;

    public ConnectionField()
    {
	this("c");
    }

    /**
     * For the origin field, whose line ends in the same three values.
     */
    protected ConnectionField(String p_fieldName)
    {
	super(p_fieldName);
    }

    public void setNetType(String p_netType)
    {
	m_netType = p_netType;
    }

    public void setAddressType(String p_addressType)
    {
	m_addressType = p_addressType;
    }

    public void setAddress(String p_address)
    {
	m_address = p_address;
    }

    protected String encodeValue()
    {
	return m_netType + " " + m_addressType + " " + m_address;
    }
}
