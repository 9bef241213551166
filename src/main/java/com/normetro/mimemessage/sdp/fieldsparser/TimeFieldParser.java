package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.SDPField;
import com.normetro.mimemessage.sdp.fields.TimeField;

import java.text.ParseException;

/**
 * Parses "t=<start> <stop>", e.g. "t=0 0" for an unbounded session.
 */
public class TimeFieldParser extends FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public TimeFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the time data from a String.
     *
     * @param p_fieldValue the field value for the time.
     */
    public TimeFieldParser(String p_fieldValue)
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
	fieldName(TokenTypes.FIELD_TIME);

	TimeField time = new TimeField();

	final String startTime = m_lexer.number();
	// Values are parsed as long, as NTP times are beyond the int range.
	time.setStartTime(Long.parseLong(startTime));

	m_lexer.SPorHT();

	final String stopTime = m_lexer.number();
	time.setStopTime(Long.parseLong(stopTime));

	//
	// Trailing white space.
	//
	m_lexer.trailingWS();
	return time;
    }

}
