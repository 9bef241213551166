package com.normetro.mimemessage.sdp.fieldsparser;

import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.SDPField;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Parses an attribute SDP field.
 */
public class AttributeFieldParser extends FieldParser
{
    /**
     * Maps an attribute name to the public no-argument method that parses its value; the lookup is
     * case-sensitive, so "RTPMAP" falls through to parseExtension.
     */
    private static HashMap<String, Method> m_attrTable;

    static {
	//
	//  Setup the table of attribute handlers so that they can
	//  be called by name.
	//
	m_attrTable = new HashMap<String, Method>();
	    
	// getMethod only finds public methods, so every handler named here must stay public with no
	// parameters or class loading fails.
	try {
	    m_attrTable.put("rtpmap",
			    ((AttributeFieldParser.class).getMethod("parseRTPMap", (Class[])null)));
	    m_attrTable.put("ptime",
			    ((AttributeFieldParser.class).getMethod("parsePTime", (Class[])null)));
	    m_attrTable.put("recvonly",
			    ((AttributeFieldParser.class).getMethod("parseRecvOnly", (Class[])null)));
	    m_attrTable.put("sendonly",
			    ((AttributeFieldParser.class).getMethod("parseSendOnly", (Class[])null)));
	    m_attrTable.put("sendrecv",
			    ((AttributeFieldParser.class).getMethod("parseSendRecv", (Class[])null)));
	    m_attrTable.put("recvssrc",
			    ((AttributeFieldParser.class).getMethod("parseRecvSSRC", (Class[])null)));
	    m_attrTable.put("type",
			    ((AttributeFieldParser.class).getMethod("parseType", (Class[])null)));
	    m_attrTable.put("fmtp",
			    ((AttributeFieldParser.class).getMethod("parseFMTP", (Class[])null)));
	} catch (NoSuchMethodException nsme) {
	    // A missing handler is a programming error, so it is raised as an Error during class
	    // initialisation rather than as a ParseException.
	    throw new Error("AttributeFieldParser (static)" + nsme);
	}
    }

    /**
     * Constructor.
     *
     * @param p_lexer a <code>Lexer</code> scanner to use.
     */
    public AttributeFieldParser(Lexer p_lexer)
    {
	super(p_lexer);
    }

    /**
     * Construct the attribute data from a String.
     *
     * @param p_fieldValue the field value for the attribute.
     */
    public AttributeFieldParser(String p_fieldValue)
    {
	super(p_fieldValue);
    }

    //
    // Instance Variables
    //
    private AttributeField m_attrField;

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
	//
	//  Create the attribute field object
	//
	fieldName(TokenTypes.FIELD_ATTRIBUTE);
	// The attribute name becomes the key for the handler lookup below.
	Token id = m_lexer.match(TokenTypes.ID);
	m_attrField = new AttributeField();
	m_attrField.setAttributeField(id.getTokenValue());

	// An attribute with no ':' is a flag such as "recvonly" and gets no parsed value, even though
	// a handler exists for it.
	if (m_lexer.lookAhead(0) == ':') {
	    //
	    // Parse the type of attribute.
	    //
	    m_lexer.match(TokenTypes.COLON);
	    m_lexer.SPorHT();
	
	    AttributeField.AttrValue attributeValue;
	    //
	    //  Parse the attributeValue
	    //
	    Method attrValueParser = m_attrTable.get(id.getTokenValue());

	    if (attrValueParser != null) {
		try {
		    // Handlers read from m_lexer and m_attrField, so they must be invoked on this instance
		    // after m_attrField is set.
		    attributeValue = (AttributeField.AttrValue)attrValueParser.invoke(this, (Object [])null);
		} catch (IllegalAccessException iae) {
		    throw new Error("AttributeFieldParser::parse: " + iae);
		} catch (InvocationTargetException ite) {
		    // Any exception a handler throws, including ParseException, is wrapped here and its
		    // own message is lost; the offset is always 0.
		    throw new ParseException("AttributeFieldParser::parse: Attribute: " + m_attrField + ":" + id.getTokenValue(), 0);
		}
	    } else 
		attributeValue = parseExtension();
	    m_attrField.setParsedAttributeValue(attributeValue);
	}

	//
	// Trailing white space.
	//
	m_lexer.trailingWS();
	return m_attrField;
    }

    /**
     * Parse the extension attribute.
     *
     * @return the <code>AttributeField.AttrValueExtension</code> parsed version of the extension attribute.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     */
    public AttributeField.AttrValue parseExtension()
	throws ParseException
    {
	return m_attrField.new AttrValueExtension(m_lexer.getNextToken('\r'));
    }

    /**
     * Parse the FMTP attribute.
     *
     * @return the <code>AttributeField.AttrValueFMTP</code> parsed version of the fmtp attribute.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     */
    public AttributeField.AttrValue parseFMTP()
	throws ParseException
    {
	try {
	    // The format number comes first, e.g. "96 profile-level-id=42e01f" gives fmt 96 and parms
	    // "profile-level-id=42e01f".
	    final int fmt = Integer.parseInt(m_lexer.number());
	    m_lexer.SPorHT();
	    final String parms = m_lexer.getString('\r');
	    
	    return m_attrField.new AttrValueFMTP(fmt, parms);
	} catch (NumberFormatException nfe) {
	    throw new ParseException("AttributeFieldParser::parseFMTP: " + nfe, 0);
	}
    }

    /**
     * Parse the ptime attribute.
     *
     * @return the <code>AttributeField.AttrValuePTime</code> parsed version of the ptime attribute.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     */
    public AttributeField.AttrValue parsePTime()
	throws ParseException
    {
	try {
	    final int ptime = Integer.parseInt(m_lexer.number());
	    return m_attrField.new AttrValuePTime(ptime);
	} catch (NumberFormatException nfe) {
	    throw new ParseException("AttributeFieldParser::parsePTime: " + nfe, 0);
	}
    }


    /**
     * Parse the rtpmap attribute.
     *
     * @return the <code>AttributeField.AttrValueRTPMap</code> parsed version of the rtpmap attribute.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     */
    public AttributeField.AttrValue parseRTPMap()
	throws ParseException
    {
	try {
	    final int fmt = Integer.parseInt(m_lexer.number());
	    m_lexer.SPorHT();
	    // For "0 PCMU/8000" this yields encodingName "PCMU" and clockRate 8000.
	    final String encodingName = m_lexer.getNextToken('/');
	    m_lexer.match(TokenTypes.SLASH);
	    final int clockRate = Integer.parseInt(m_lexer.number());
	    // Anything after the clock rate, such as "/2" for channels, is kept as parms; blank
	    // leftovers become null so callers can test for absence.
	    String parms = m_lexer.getString('\r');
	    parms = parms.trim();
	    if (parms.length() == 0) parms = null;

	    return m_attrField.new AttrValueRTPMap(fmt, encodingName, clockRate, parms);
	} catch (NumberFormatException nfe) {
	    throw new ParseException("AttributeFieldParser::parseRTPMap: " + nfe, 0);
	}
    }

    /**
     * Parse the "recvonly" attribute.
     *
     * @return the <code>AttributeField.AttrValueRecvOnly</code> parsed version of the "recvonly" attribute.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     */
    public AttributeField.AttrValue parseRecvOnly()
	throws ParseException
    {
	return m_attrField.new AttrValueRecvOnly();
    }

    /**
     * Parse the "recvssrc" attribute.
     *
     * @return the <code>AttributeField.AttrValueRecvSSRC</code> parsed version of the "recvssrc" attribute.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     */
    public AttributeField.AttrValue parseRecvSSRC()
	throws ParseException
    {
	final String s = m_lexer.getString('\r');
	try {
	    // Parsed as a long and cast so that eight hex digits above 7fffffff fit; for example
	    // "ffffffff" becomes -1. Values wider than 32 bits keep only their low 32 bits.
	    int ssrc = (int)Long.parseLong(s, 16);
	    return m_attrField.new AttrValueRecvSSRC(ssrc);
	} catch (NumberFormatException nfe) {
	    throw new ParseException("AttributeFieldParser::parseRecvSSRC: " + nfe, 0);
	}
    }

    /**
     * Parse the "sendonly" attribute.
     *
     * @return the <code>AttributeField.AttrValueSendOnly</code> parsed version of the "sendonly" attribute.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     */
    public AttributeField.AttrValue parseSendOnly()
	throws ParseException
    {
	return m_attrField.new AttrValueSendOnly();
    }

    /**
     * Parse the "sendrecv" attribute.
     *
     * @return the <code>AttributeField.AttrValueSendRecv</code> parsed version of the "sendrecv" attribute.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     */
    public AttributeField.AttrValue parseSendRecv()
	throws ParseException
    {
	return m_attrField.new AttrValueSendRecv();
    }

    /**
     * Parse the "type" attribute.
     *
     * @return the <code>AttributeField.AttrValueType</code> parsed version of the "type" attribute.
     *
     * @exception throws ParseException.when parsing error is encountered.
     *
     */
    public AttributeField.AttrValue parseType()
	throws ParseException
    {
	return m_attrField.new AttrValueType(m_lexer.match(TokenTypes.ID).getTokenValue());
    }

}
