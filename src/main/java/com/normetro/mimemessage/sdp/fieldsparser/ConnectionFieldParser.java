package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.ConnectionField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a connection SDP field.
 */
public class ConnectionFieldParser extends FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public ConnectionFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the connection data from a String.
     *
     * @param p_fieldValue the field value for the connection.
     */
    public ConnectionFieldParser(String p_fieldValue)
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
	fieldName(TokenTypes.FIELD_CONNECTION);

	ConnectionField connectionField = new ConnectionField();

        final Token nettype = m_lexer.match(TokenTypes.ID); 
	connectionField.setNetType(nettype.getTokenValue());

        m_lexer.SPorHT();

        final Token addrtype = m_lexer.match(TokenTypes.ID);
	connectionField.setAddressType(addrtype.getTokenValue());

        m_lexer.SPorHT();

        // The address is read as one ID token, so whatever the lexer counts as part of an ID, such
        // as "/127" after a multicast address, decides what is kept.
        final Token addr = m_lexer.match(TokenTypes.ID);
	connectionField.setAddress(addr.getTokenValue());

	//
	// Trailing white space.
	//
	m_lexer.trailingWS();

 	return connectionField; 
    }

}
