package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.BandwidthField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a bandwidth SDP field.
 */
public class BandwidthFieldParser extends FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public BandwidthFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the bandwidth data from a String.
     *
     * @param p_fieldValue the field value for the bandwidth.
     */
    public BandwidthFieldParser(String p_fieldValue)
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
	// Expects "b=<type>:<bandwidth>", e.g. "b=AS:64" gives type "AS" and bandwidth 64.
	fieldName(TokenTypes.FIELD_BANDWIDTH);

	BandwidthField bandwidthField = new BandwidthField();

	//
	// String bwType
	//
        final Token bwType = m_lexer.match(TokenTypes.ID);
	bandwidthField.setType(bwType.getTokenValue());

	//
	//  Parse the ':'
	//
        m_lexer.match(':');

	//
	// int bandwidth
	//
        bandwidthField.setBandwidth(Integer.parseInt(m_lexer.number()));

	//
	// Trailing white space.
	//
	m_lexer.trailingWS();

	return bandwidthField;
    }


}
