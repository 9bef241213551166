package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.ExtensionField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.text.ParseException;

/**
 * Parses a SDP field.
 */
public class FieldParser
{
    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public FieldParser(Lexer p_lexer)
    {
	m_lexer = p_lexer;
    }

    /**
     * Construct the field parser from a String.
     *
     * @param p_fieldValue the field value for the parser.
     */
    public FieldParser(String p_fieldValue)
    {
	// Each String-built parser owns a fresh lexer positioned at the start of the whole field line,
	// name included.
	m_lexer = new Lexer("fieldLexer", p_fieldValue);
    }

    //
    // Instance Variables
    //
    protected Lexer m_lexer;

    //
    // The field name.
    //
    protected void fieldName(int tokenType)
	throws ParseException
    {
        m_lexer.match(tokenType);
        m_lexer.SPorHT();
        m_lexer.match('=');
        m_lexer.SPorHT();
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
	// Fallback for field names with no dedicated parser: keeps the name and the trimmed remainder
	// of the line verbatim.
	String fieldName = m_lexer.getNextToken('=');
        m_lexer.consume(1);
        String tokValue = m_lexer.getLine().trim();
	ExtensionField extensionField = new ExtensionField(fieldName);
	extensionField.setValue(tokValue);
	return extensionField;
    }

}
