/*
 * Parses a Content-Language header into a list of Locale-backed entries. Each comma-separated tag
 * becomes its own entry, with whitespace skipped on both sides. Reading ends at '\r', so the input
 * must end in a line break.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ContentLanguageHeaderImpl;
import com.normetro.rtsp.header.impl.ContentLanguageHeaderList;

import java.text.ParseException;
import java.util.Locale;

/**
 * The parser for the Content-Language header.
 *
 */
public class ContentLanguageHeaderParser extends HeaderParser {

    public ContentLanguageHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ContentLanguageHeaderParser(String language) {
        super(language);
    }

    /**
     * Skips whitespace on both sides of the tag, so a tag can be followed directly by ',' or '\r'.
     */
    private Header parseLanguageTag() throws ParseException {
        ContentLanguageHeaderImpl contentLanguage = new ContentLanguageHeaderImpl();
        m_lexer.SPorHT();
        Token token = m_lexer.match(TokenTypes.ID);
        // Each tag becomes the language of a Locale with no country; "fr", for example, becomes
        // Locale("fr").
        contentLanguage.setContentLanguage(new Locale(token.getTokenValue()));
        m_lexer.SPorHT();

        return contentLanguage;
    }

    @Override
    public Header parse() throws ParseException {
        //Content-Language    = "Content-Language" ":" 1#language-tag
        ContentLanguageHeaderList headerList = new ContentLanguageHeaderList();
        headerName(TokenTypes.CONTENT_LANGUAGE);

        // Each pass reads one tag and then all tags that follow after commas. Reaching '\r' ends
        // the outer loop.
        while (m_lexer.lookAhead(0) != '\r') {
            headerList.add(parseLanguageTag());

            while (m_lexer.lookAhead(0) == ',') {
                m_lexer.match(',');
                headerList.add(parseLanguageTag());
            }
        }

        m_lexer.trailingWS();

        return headerList;
    }
}
