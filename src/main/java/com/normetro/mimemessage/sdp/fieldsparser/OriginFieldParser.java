package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.OriginField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a origin SDP field.
 */
public class OriginFieldParser extends FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public OriginFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the origin data from a String.
     *
     * @param p_fieldValue the field value for the origin.
     */
    public OriginFieldParser(String p_fieldValue)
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
	try {
	    // The outer catch turns number overflow in the session id into a ParseException.
	    fieldName(TokenTypes.FIELD_ORIGIN);

	    OriginField originField = new OriginField();

	    try {
		//
		//  An incomplete origin line is not an error; whatever
		//  was parsed up to that point is kept.
		//  
		final Token username = m_lexer.match(TokenTypes.ID);
		originField.setUsername(username.getTokenValue());
		
		m_lexer.SPorHT();
		
		final String sessionId = m_lexer.number();
		// Session ids are parsed as long since they may exceed the int range.
		originField.setSessionId(Long.parseLong(sessionId));
		
		m_lexer.SPorHT();
		
		try {
		    final String sessionVersion = m_lexer.number();
		    originField.setSessionVersion(Long.parseLong(sessionVersion));
		} catch (NumberFormatException nfe) {
		    //
		    //  Don't fail, a non-numeric session
		    //  version is skipped.
		    //
		    m_lexer.match(TokenTypes.ID);
		}
		
		m_lexer.SPorHT();
		
		final Token netType = m_lexer.match(TokenTypes.ID);
		originField.setNetType(netType.getTokenValue());
		
		m_lexer.SPorHT();
		
		final Token addressType = m_lexer.match(TokenTypes.ID);
		originField.setAddressType(addressType.getTokenValue());
		
		m_lexer.SPorHT();
		
		final Token address = m_lexer.match(TokenTypes.ID);
		originField.setAddress(address.getTokenValue());	
		
	    } catch (ParseException pe) {}
	    
	    //
	    // Trailing white space.
	    //
	    m_lexer.trailingWS();
	    return originField;
	} catch (NumberFormatException nfe) {
	    throw new ParseException("OriginFieldParser::parse: " + nfe, 0);
	}
    }

}
