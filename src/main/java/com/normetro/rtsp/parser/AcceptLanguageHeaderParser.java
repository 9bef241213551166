/*
 * Parses an Accept-Language header into a list with one entry per language range. Each entry takes
 * an optional range and any number of ";q=" weights. The loop runs until the next character is
 * '\r', so the input must end in a line break, as parseRTSPHeader adds.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.AcceptLanguageHeaderImpl;
import com.normetro.rtsp.header.impl.AcceptLanguageHeaderList;

import java.text.ParseException;

/**
 * Parser for the AcceptLanguage header.
 *
 */
public class AcceptLanguageHeaderParser extends HeaderParser {

    public AcceptLanguageHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public AcceptLanguageHeaderParser(String language) {
        super(language);
    }

    @Override
    public Header parse() throws ParseException {
        // Accept-Language = "Accept-Language" ":"
        // ( language-range [ ";" "q" "=" qvalue ] )
        // language-range  = ( ( 1*8ALPHA *( "-" 1*8ALPHA ) ) | "*" )
        AcceptLanguageHeaderList acceptList = new AcceptLanguageHeaderList();
        headerName(TokenTypes.ACCEPT_LANGUAGE);
        // Stops only at '\r'. The loop handles entries one at a time, and the commas between them
        // are optional.
        while (m_lexer.lookAhead(0) != '\r') {
            AcceptLanguageHeaderImpl acceptLanguage = new AcceptLanguageHeaderImpl();

            // An entry may have no language range and start directly with ";q=".
            if (m_lexer.lookAhead(0) != ';') {
                Token token = m_lexer.match(TokenTypes.ID);
                acceptLanguage.setLanguageRange(token.getTokenValue());
            }

            // Every ';' must introduce a q parameter. Any other parameter name fails at match('q')
            // with the lexer's error.
            while (m_lexer.lookAhead(0) == ';') {
                m_lexer.match(';');
                m_lexer.SPorHT();
                m_lexer.match('q');
                m_lexer.SPorHT();
                m_lexer.match('=');
                m_lexer.SPorHT();
                Token token2 = m_lexer.match(TokenTypes.ID);

                // The weight text is parsed as a float, so "0.5" becomes 0.5f.
                // NumberFormatException is caught before its parent IllegalArgumentException, and
                // both are turned into a ParseException.
                try {
                    acceptLanguage.setQValue(Float.parseFloat(token2.getTokenValue()));
                } catch (NumberFormatException e) {
                    throw createParseException("AcceptLanguageHeaderParser::parse: " + e.getMessage());
                } catch (IllegalArgumentException e) {
                    throw createParseException("AcceptLanguageHeaderParser::parse: " + e.getMessage());
                }

                m_lexer.SPorHT();
            }

            acceptList.add(acceptLanguage);

            // A comma is consumed when present, but the next entry is read even without one.
            if (m_lexer.lookAhead(0) == ',') {
                m_lexer.match(',');
            }

            m_lexer.SPorHT();
        }

        m_lexer.trailingWS();

        return acceptList;
    }
}
