package com.normetro.http.parser;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Instantiates a parser for a given header line.  Header names that are
 * not in the parser table get a generic HeaderParser.
 */
public class ParserFactory {
    
    /**
     * Keys are lower-cased header names, so lookup ignores case. Values are parser classes that
     * are built reflectively.
     */
    private static HashMap<String, Class<?>> m_parserTable;
    private static Class<?>[] m_constructorArgs;
    
    static {
        m_parserTable = new HashMap<String, Class<?>>();
        // Every parser in the table must have a public constructor taking the whole header line as
        // a single String.
        m_constructorArgs = new Class[1];
        m_constructorArgs[0] = String.class;
        
        m_parserTable.put("Accept".toLowerCase(), AcceptHeaderParser.class);
        m_parserTable.put("Connection".toLowerCase(), ConnectionHeaderParser.class);
        m_parserTable.put("Content-Length".toLowerCase(), ContentLengthHeaderParser.class);
        m_parserTable.put("Content-Length".toLowerCase(), ContentLengthHeaderParser.class);
        m_parserTable.put("Content-Type".toLowerCase(), ContentTypeHeaderParser.class);
   
    }

    /**
     * create a parser for a header line (which may include a continuation
     * line).
     *
     * @param headerLine The header line for which a parser is desired.
     *
     * @return The parser for the header line.
     */
    public static HeaderParser createParser(String headerLine) 
        throws ParseException {

        String headerName = Lexer.getHeaderName(headerLine);
        String headerValue = Lexer.getHeaderValue(headerLine);
        
        if ((headerName == null) || (headerValue == null))
            throw new ParseException("ParseFactory.createParser: "
                                     + "The header name or value is null", 0);


        // Lower-casing here matches the lower-cased keys, so "content-type" and "Content-Type"
        // select the same parser.
        Class parserClass = m_parserTable.get(headerName.toLowerCase());
        HeaderParser parser;
        if (parserClass != null) {
            try {
                Constructor constructor = 
                    parserClass.getConstructor(m_constructorArgs);
                parser =  
                    (HeaderParser) constructor.newInstance(new Object[] {headerLine});
            } catch (Exception e) {
                // Any reflective failure, such as no public String constructor or a constructor
                // that throws, surfaces as an Error rather than a ParseException.
                throw new Error("ParseFactory.createParser: " + e);
            }
        } else {
            // Header names not in the table get the generic parser instead of failing.
            parser = new HeaderParser(headerLine);
        }
          
        return parser;
    }
}
