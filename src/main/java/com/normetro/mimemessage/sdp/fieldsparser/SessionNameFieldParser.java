package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.SDPField;
import com.normetro.mimemessage.sdp.fields.SessionNameField;

import java.text.ParseException;

/**
 * Parses a session name SDP field.
 */
public class SessionNameFieldParser extends FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public SessionNameFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the session name data from a String.
     *
     * @param p_fieldValue the field value for the session name.
     */
    public SessionNameFieldParser(String p_fieldValue)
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
	fieldName(TokenTypes.FIELD_SESSION_NAME);

	SessionNameField sessionField = new SessionNameField();

     	// The session name is all text up to the carriage return, spaces included, and is not
     	// trimmed.
     	final String sessionName = m_lexer.getNextToken('\r');
	sessionField.setSessionName(sessionName);

	//
	// Trailing white space.
	//
	m_lexer.trailingWS();
	
	return sessionField;
    }

}
