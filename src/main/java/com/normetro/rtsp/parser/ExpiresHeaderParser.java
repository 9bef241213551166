/*
 * Parses an Expires header whose value is a whole number. It reads the next token and converts it
 * with Integer.parseInt.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ExpiresHeaderImpl;

import java.text.ParseException;

/**
 * Parser for an Expires header
 *
 */
public class ExpiresHeaderParser extends HeaderParser {

    public ExpiresHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ExpiresHeaderParser(String expires) {
        super(expires);
    }

    @Override
    public Header parse() throws ParseException {
        int expires;

        headerName(TokenTypes.EXPIRES);
        // The token is taken as text and converted afterwards, so a non-numeric value such as a
        // date is reported as "bad integer format".
        String expiresString = m_lexer.ttoken();

        try {
            expires = Integer.parseInt(expiresString);

            ExpiresHeaderImpl expiresHeader = new ExpiresHeaderImpl();
            expiresHeader.setExpires(expires);
            m_lexer.trailingWS();

            return expiresHeader;
        } catch (NumberFormatException e) {
            throw createParseException("ExpiresHeaderParser::parse: bad integer format");
        } catch (IllegalArgumentException ex) {
            throw createParseException("ExpiresHeaderParser::parse: " + ex.getMessage());
        }
    }
}
