package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.SDPField;
import com.normetro.mimemessage.sdp.fields.VersionField;

import java.text.ParseException;

/**
 * Parses a version SDP field.
 */
public class VersionFieldParser extends FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public VersionFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the version data from a String.
     *
     * @param p_fieldValue the field value for the version.
     */
    public VersionFieldParser(String p_fieldValue)
    {
	super(p_fieldValue);
    }


    /**
     * The parse method.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     * @see SDPField
     */
    public SDPField parse()
	throws ParseException
    {
	// Expects "v=<number>", e.g. "v=0".
	fieldName(TokenTypes.FIELD_VERSION);

	VersionField versionField = new VersionField();

        final String versionString = m_lexer.number();

	// A non-numeric or overflowing version throws NumberFormatException rather than
	// ParseException.
	versionField.setVersion(Integer.parseInt(versionString));

	//
	// Trailing white space.
	//
	m_lexer.trailingWS();

	return versionField;
    }

}
