package com.normetro.mimemessage.sdp.fieldsparser;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Creates the field parser for an SDP line by looking up its one-letter field name.
 */
public class FieldParserFactory
{
    /**
     * Signature of the String constructor every registered parser class must declare.
     */
    private static Class<?>[] m_constructorArgs;
    private static HashMap<String, Class<?>> m_parserTable;
    
    static {
	m_constructorArgs = new Class[1];
	m_constructorArgs[0] = String.class;
	
	//
	//  Setup the table
	//
	m_parserTable = new HashMap<String, Class<?>>();

	// Keys are stored lower-cased and lookups lower-case the name, so "V=" and "v=" choose the
	// same parser.
	m_parserTable.put((new String("v")).toLowerCase(),
		      VersionFieldParser.class);
	m_parserTable.put((new String("o")).toLowerCase(),
		      OriginFieldParser.class);
	m_parserTable.put((new String("s")).toLowerCase(),
		      SessionNameFieldParser.class);
	m_parserTable.put((new String("a")).toLowerCase(),
		      AttributeFieldParser.class);
	m_parserTable.put((new String("t")).toLowerCase(),
		      TimeFieldParser.class);
	m_parserTable.put((new String("m")).toLowerCase(),
		      MediaDescriptionFieldParser.class);
	m_parserTable.put((new String("i")).toLowerCase(),
		      InformationFieldParser.class);
	m_parserTable.put((new String("c")).toLowerCase(),
		      ConnectionFieldParser.class);
	m_parserTable.put((new String("b")).toLowerCase(),
		      BandwidthFieldParser.class);
	m_parserTable.put((new String("k")).toLowerCase(),
		      KeyFieldParser.class);
    }
    
    
    /**
     * Create the parser for an SDP field given as a String,
     * based on the field name.
     *
     * @param p_fieldValue the MIME Message field string
     *
     * @return FieldParser a <code>FieldParser</code> 
     *
     * @exception ParseException if the field name or value is missing.
     */
    static public FieldParser createParser(String p_fieldValue)
	throws ParseException
    {
	//
	//  Get the field name and rest to build a parser.
	//
	final String fieldName = Lexer.getFieldName(p_fieldValue);
	final String fieldValue = Lexer.getFieldValue(p_fieldValue);

	if (fieldName == null || fieldValue == null) 
	    throw new ParseException("FieldParserFactory::createParser: The filed name or value is null", 0);

	FieldParser parser;

	//
	//  Look up the parser to use.
	//
	Class<?> theParserClass = m_parserTable.get(fieldName.toLowerCase());

	if (theParserClass != null) {
	    try {
		// Reflection needs a public constructor taking a String; a registered class without one
		// surfaces as an Error, not a ParseException.
		Constructor<?> c = theParserClass.getConstructor(m_constructorArgs);
		Object args[] = new Object[1];
		// The whole line is passed, not only the value, because each parser matches the field name
		// itself.
		args[0] = p_fieldValue;
		parser = (FieldParser) (c.newInstance(args));
	    } catch (Exception e) {
		throw new Error("FieldParserFactory::createParser: " + e);
	    }
	} else 
	    parser = new FieldParser(p_fieldValue);

	return parser;

    }

}
