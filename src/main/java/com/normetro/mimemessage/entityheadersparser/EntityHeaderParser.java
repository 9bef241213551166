package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.EntityHeader;
import com.normetro.mimemessage.entityheaders.ExtensionEntityHeader;
import com.normetro.mimemessage.util.NameValueList;
import com.normetro.mimemessage.util.QuotedObject;

import java.text.ParseException;

/**
 * Parses a header field, creating and returning an EntityHeader. An unknown
 * header field is parsed into an extension header carrying the field's name
 * and value.
 * 
 * The lexer is kept in a protected member so that sub-classes can use it for
 * lexical analysis.
 * 
 * @see com.normetro.mimemessage.entityheadersparser.Lexer
 * @see com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader
 * @see com.normetro.mimemessage.entityheaders.ContentDescriptionEntityHeader
 * @see com.normetro.mimemessage.entityheaders.ContentTransferEncodingEntityHeader
 * @see com.normetro.mimemessage.entityheaders.ContentDispositionEntityHeader
 * @see com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeaderList
 * @see com.normetro.mimemessage.entityheaders.ContentLengthEntityHeader
 * @see com.normetro.mimemessage.entityheaders.ExtensionEntityHeader
 */
public class EntityHeaderParser {

    /**
     * Shared with sub-classes, which read from the same lexer position that headerName leaves.
     */
    protected Lexer m_lexer;

    /**
     * Constructs an EntityHeaderParser.
     * 
     * @param lexer
     *                used for lexical analyzing
     */
    public EntityHeaderParser(Lexer lexer) {
        m_lexer = lexer;
    }

    /**
     * Construct a EntityHeaderParser with a receiver to parse. It creates a
     * lexer to lexically analyze the text and makes it available to
     * sub-classes.
     * 
     * @param text
     *                used by parse
     */
    public EntityHeaderParser(String text) {
        // Every parser built from text gets its own lexer, so parsers built this way share no
        // state.
        m_lexer = new Lexer("command_keywordLexer", text);
    }

    /**
     * Supply the text and have back the EntityHeader -- convenience method
     * 
     * @param text
     * @return the EntityHeader that the text resembles
     * @throws ParseException
     */
    public static EntityHeader parseEntityHeader(String text)
            throws ParseException {
        // The factory throws ParseException when the name or value cannot be extracted, so the
        // null check below covers only a null return.
        EntityHeaderParser parser = EntityParserFactory.createParser(text);

        if (parser == null) {
            throw new ParseException(
                    "EntityHeaderParser::parseEntityHeader: Cannot create parser",
                    0);
        }

        return parser.parse();
    }

    /**
     * Matches "<name> : ", allowing spaces or tabs on either side of the colon, and leaves the
     * lexer at the start of the value.
     */
    protected void headerName(int tokenType) throws ParseException {
        m_lexer.match(tokenType);
        m_lexer.SPorHT();
        m_lexer.match(':');
        m_lexer.SPorHT();
    }

    /**
     * Lexically analyze the name and value pair in the receiver, and set the
     * NameValueList parameters accordingly. This will throw a
     * ParseException if it cannot match the name.
     * 
     * @throws ParseException
     */
    protected void nameValue(char separator, NameValueList namedValueList)
            throws ParseException {
        // The parameter name is required; if it is missing, the ParseException escapes, because
        // the try block starts after this point.
        m_lexer.match(TokenTypes.ID);
        Token nameToken = m_lexer.getMatch();

        m_lexer.SPorHT();

        try {
            // A name with no separator is stored with an empty value, which NameValueList encodes
            // as the bare name, e.g. a parameter written only as "inline".
            if (m_lexer.lookAhead(0) == separator) {
                m_lexer.consume(1);
                m_lexer.SPorHT();

                // A quoted value is wrapped in QuotedObject so it can be told apart from a plain
                // token value.
                if (m_lexer.lookAhead(0) == '\"') {
                    namedValueList.setValue(nameToken.getTokenValue(),
                            new QuotedObject(m_lexer.quotedString()));
                } else {
                    m_lexer.match(TokenTypes.ID);
                    Token valueToken = m_lexer.getMatch();
                    namedValueList.setValue(nameToken.getTokenValue(),
                            valueToken.getTokenValue());
                }
            } else {
                namedValueList.setValue(nameToken.getTokenValue(), "");
            }
        } catch (ParseException e) {
            // A malformed value does not fail the whole header. The name is kept with an empty
            // value, and the lexer stays wherever matching stopped.
            namedValueList.setValue(nameToken.getTokenValue(), "");
            // Pretend it was not there and leave
        }
    }

    /**
     * Parses the contents of the lexer as an extension header: the text up to
     * the first ':' is the name, the rest of the line is the value.
     * 
     * @return an ExtensionEntityHeader
     * @throws ParseException
     */
    public EntityHeader parse() throws ParseException {
        // The name is everything before the first ':'; consume(1) then skips the colon itself.
        String entityHeaderName = m_lexer.getNextToken(':');
        m_lexer.consume(1);
        // The value is the rest of the line with surrounding whitespace trimmed, e.g. " x "
        // becomes "x".
        String entityHeaderValue = m_lexer.getLine().trim();

        ExtensionEntityHeader extension = new ExtensionEntityHeader(
                entityHeaderName);
        extension.setValue(entityHeaderValue);

        return extension;
    }
}
