/*
 * Holds the free text of an SDP i= line and writes it unchanged as the field value.
 */
package com.normetro.mimemessage.sdp.fields;

/**
 * i=<session or media information>
 */
public class InformationField extends SDPField
{
    private String m_information;

    public InformationField()
    {
	super("i");
    }

    public void setInformation(String p_information)
    {
	m_information = p_information;
    }

    protected String encodeValue()
    {
	return m_information;
    }
}
