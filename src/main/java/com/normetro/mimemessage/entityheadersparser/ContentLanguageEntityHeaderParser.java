package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeader;
import com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeaderList;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;
import java.util.Locale;

/**
 * Parses "Content-Language" entity header fields.
 * 
 * The format of a Content-Language header field is: Content-Language:
 * language-tag [, language-tag ] The parse method will return
 * ContentLanguageEntityHeaderList. Each element in the list will be a
 * ContentLanguageEntityHeader. The list will contain one element per
 * language-tag in the text passed to the constructor.
 * 
 * @see com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeader
 * @see com.normetro.mimemessage.entityheaders.ContentLanguageEntityHeaderList
 */
public class ContentLanguageEntityHeaderParser extends EntityHeaderParser {

    public ContentLanguageEntityHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ContentLanguageEntityHeaderParser(String text) {
        super(text);
    }

    /**
     * Parses one tag, skipping spaces or tabs before and after it so that "en , fr" works as well
     * as "en,fr".
     */
    private EntityHeader parseLanguageTag() throws ParseException {

        ContentLanguageEntityHeader header = new ContentLanguageEntityHeader();
        Token token;

        m_lexer.SPorHT();
        token = m_lexer.match(TokenTypes.ID);
        // The tag becomes the language, with no country, so "fr" yields fr.
        header
                .setContentLanguage(new Locale(token.getTokenValue()));
        m_lexer.SPorHT();

        return header;
    }

    @Override
    public EntityHeader parse() throws ParseException {

        // One list entry per tag, in input order; duplicate tags are all kept.
        ContentLanguageEntityHeaderList list = new ContentLanguageEntityHeaderList();

        headerName(TokenTypes.CONTENT_LANGUAGE);

        // Loops until the carriage return that ends the line, so the input must contain '\r'.
        while (m_lexer.lookAhead(0) != '\r') {
            list.add(parseLanguageTag());
            // Each ',' introduces one more tag; a ',' with no tag after it throws ParseException.
            while (m_lexer.lookAhead(0) == ',') {
                m_lexer.match(',');
                list.add(parseLanguageTag());
            }
        }

        m_lexer.trailingWS();

        return list;
    }
}
