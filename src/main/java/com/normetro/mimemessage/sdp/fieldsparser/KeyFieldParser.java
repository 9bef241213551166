package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.KeyField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a key SDP field.
 */
public class KeyFieldParser extends FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public KeyFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the key data from a String.
     *
     * @param p_fieldValue the field value for the key.
     */
    public KeyFieldParser(String p_fieldValue)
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
	fieldName(TokenTypes.FIELD_KEY);

	KeyField key = new KeyField();

        final Token method = m_lexer.match(TokenTypes.ID);
	key.setMethod(method.getTokenValue());

	// The key method may stand alone, e.g. "k=prompt", in which case no key is set.
	if (m_lexer.lookAhead(0) == ':') {
	    m_lexer.match(TokenTypes.COLON);
	    m_lexer.SPorHT();

	    // For "uri" the URI runs up to the next space and is stored separately before the key
	    // token is read.
	    if (method.getTokenValue().equals("uri")) {
		key.setURI(m_lexer.getNextToken(' '));
		m_lexer.SPorHT();
	    }

	    final Token keyValue = m_lexer.match(TokenTypes.ID);
	    key.setKey(keyValue.getTokenValue());
	}

	//
	// Trailing white space.
	//
	m_lexer.trailingWS();

 	return key; 
    }


}
