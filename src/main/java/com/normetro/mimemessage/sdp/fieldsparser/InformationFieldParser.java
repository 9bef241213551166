package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.InformationField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a Information SDP field.
 */
public class InformationFieldParser extends FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public InformationFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the session information data from a String.
     *
     * @param p_fieldValue the field value for the session information.
     */
    public InformationFieldParser(String p_fieldValue)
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
	fieldName(TokenTypes.FIELD_INFORMATION);

	InformationField information = new InformationField();

        // Everything up to the carriage return is the free-text description; surrounding blanks
        // are trimmed.
        String tokValue = m_lexer.getString('\r');
        tokValue = tokValue.trim();
	information.setInformation(tokValue);

	//
	// Trailing white space.
	//
	m_lexer.trailingWS();

        return information;
    }

}
