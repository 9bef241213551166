package com.normetro.mimemessage.entityheadersparser;

import java.lang.reflect.Constructor;
import java.text.ParseException;
import java.util.HashMap;

/**
 * Contains a table of parsers that should be used with entity header field
 * names. All members and methods are static.
 * 
 * Parser classes must extend EntityHeaderParser and have a constructor taking
 * a String for this factory to function properly. Use the static method
 * createParser, and call its parse method to parse the header text.
 * Unknown header names get a plain EntityHeaderParser.
 * 
 * @see EntityHeaderParser
 */
public class EntityParserFactory {
    private static Class<?>[] m_constructorArgs;

    private static HashMap<String, Class<?>> m_parserTable;

    static {
        // Every registered parser class must have a public constructor taking one String, or
        // getConstructor fails.
        m_constructorArgs = new Class[1];
        m_constructorArgs[0] = String.class;

        m_parserTable = new HashMap<>();
        // Keys are lower-cased and lookups lower-case the name, so matching is case-insensitive,
        // e.g. "CONTENT-TYPE" finds the Content-Type parser.
        m_parserTable.put("Content-Type".toLowerCase(), ContentTypeEntityHeaderParser.class);
        m_parserTable
                .put("Content-Description".toLowerCase(), ContentDescriptionEntityHeaderParser.class);
        m_parserTable
                .put("Content-ID".toLowerCase(), ContentIDEntityHeaderParser.class);
        m_parserTable
                .put("Content-Transfer-Encoding".toLowerCase(), ContentTransferEncodingEntityHeaderParser.class);
        m_parserTable
                .put("Content-Disposition".toLowerCase(), ContentDispositionEntityHeaderParser.class);
        m_parserTable
                .put("Content-Language".toLowerCase(), ContentLanguageEntityHeaderParser.class);
        m_parserTable
                .put("Content-Length".toLowerCase(), ContentLengthEntityHeaderParser.class);
    }

    public static EntityHeaderParser createParser(String text)
            throws ParseException {
        // The full text, including the name, is passed to the parser, since each parser re-matches
        // its own header name.
        String headerName = Lexer.getHeaderName(text);
        String headerValue = Lexer.getHeaderValue(text);

        // The value is checked even though it is only used for this test, so a field without a
        // value is rejected here.
        if (headerName == null || headerValue == null) {
            throw new ParseException(
                    "EntityParserFactory::createParser: The header name or value is null",
                    0);
        }

        Class<?> Parser = m_parserTable.get(headerName.toLowerCase());

        EntityHeaderParser entityParser;

        if (Parser != null) {
            try {
                Constructor<?> constructor = Parser
                        .getConstructor(m_constructorArgs);

                Object[] arg = { text };
                entityParser = (EntityHeaderParser) constructor.newInstance(arg);
                return entityParser;
            } catch (Exception e) {
                throw new Error("EntityParserFactory::createParser: " + e);
            }
        }
        // Names not in the table fall back to the base parser, which builds an extension header.
        entityParser = new EntityHeaderParser(text);

        return entityParser;
    }
}
