/*
 * Parses a Connection header into a single ConnectionHeaderImpl built from the first token after
 * the colon. Any IllegalArgumentException, such as one raised while building the header, is
 * reported as a ParseException.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ConnectionHeaderImpl;

import java.text.ParseException;

/**
 * Parser for the Connection message header
 *
 */
public class ConnectionHeaderParser extends HeaderParser {

    public ConnectionHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ConnectionHeaderParser(String connection) {
        super(connection);
    }

    @Override
    public Header parse() throws ParseException {
        // Connection         = "Connection" ":" 1#(connection-token)
        // connection-token  = token

        // Only a single connection token is parsed.
        try {
            // Only the first token is read, so for "Connection: close, keep" the text from the
            // comma on is left to trailingWS and is not stored.
            headerName(TokenTypes.CONNECTION);
            Token token = m_lexer.match(TokenTypes.ID);
            ConnectionHeaderImpl connection = new ConnectionHeaderImpl(token.getTokenValue());
            m_lexer.trailingWS();

            return connection;
        } catch (IllegalArgumentException ex) {
            throw createParseException("ConnectionParser::parse: " + ex.getMessage());
        }
    }
}
