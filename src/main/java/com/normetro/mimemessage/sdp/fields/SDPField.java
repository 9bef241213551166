package com.normetro.mimemessage.sdp.fields;

import com.normetro.mimemessage.sdp.fieldsparser.FieldParserFactory;

import java.text.ParseException;

/**
 * One line of an SDP description, "x=value"; each field type encodes its own value.
 */
public abstract class SDPField
{
    protected static final String CRLF = "\r\n";

    protected String m_fieldName;

    protected SDPField(String p_fieldName)
    {
	m_fieldName = p_fieldName;
    }

    /**
     * Parse one field line with the parser its name selects; unknown names give an ExtensionField.
     *
     * @param p_field the field line, e.g. "v=0\r\n".
     *
     * @exception ParseException if the line has no name or value, or does not parse.
     */
    public static SDPField parseField(String p_field)
	throws ParseException
    {
	return FieldParserFactory.createParser(p_field).parse();
    }

    /**
     * Get the field name, e.g. "m".
     */
    public String getName()
    {
	return m_fieldName;
    }

    /**
     * The value as written after "x=".
     */
    protected abstract String encodeValue();

    /**
     * The whole field line, e.g. "v=0\r\n".
     */
    public String encode()
    {
	// Subclasses return the value only; name, '=' and CRLF are added here.
	return m_fieldName + "=" + encodeValue() + CRLF;
    }

    public String toString()
    {
	// This is the wire line with its CRLF, so logging it prints a line end.
	return encode();
    }
}
