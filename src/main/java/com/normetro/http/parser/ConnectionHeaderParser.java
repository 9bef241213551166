package com.normetro.http.parser;

import com.normetro.http.header.Header;
import com.normetro.http.header.impl.ConnectionHeaderImpl;

import java.text.ParseException;

/**
 * Parser for the Connection header: "Connection" ":" connection-token; only the first token is
 * kept.
 */
public class ConnectionHeaderParser extends HeaderParser {

    public ConnectionHeaderParser(String connection) {
        super(connection);
    }

    @Override
    public Header parse() throws ParseException {
        headerName(CONNECTION);
        // The value must lex as one ID token; nothing after it goes into the header.
        ConnectionHeaderImpl connection = new ConnectionHeaderImpl(m_lexer.match(ID).getTokenValue());
        m_lexer.trailingWS();
        return connection;
    }
}
