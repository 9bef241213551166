package com.normetro.mimemessage.sdp.fields;

/**
 * A field with no parser of its own: its name and the rest of its line.
 */
public class ExtensionField extends SDPField
{
    private String m_value;

    public ExtensionField(String p_fieldName)
    {
	super(p_fieldName);
    }

    public void setValue(String p_value)
    {
	m_value = p_value;
    }

    protected String encodeValue()
    {
	// The value is written back exactly as set, after the name and '='.
	return m_value;
    }
}
