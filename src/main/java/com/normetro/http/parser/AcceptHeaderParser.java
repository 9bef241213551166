/*
 * Parses an Accept header line into a HeaderList named by AcceptHeader.NAME, holding one
 * AcceptHeaderImpl per comma-separated media range. After the name and colon, each range is read
 * by the inherited mediaType and added before the next character is checked.
 */
package com.normetro.http.parser;

import com.normetro.http.header.AcceptHeader;
import com.normetro.http.header.Header;
import com.normetro.http.header.impl.AcceptHeaderImpl;
import com.normetro.http.header.impl.HeaderList;

import java.text.ParseException;

/**
 * Parser for the Accept header: "Accept" ":" #( media-range ), into a HeaderList of
 * AcceptHeaderImpl ranges.
 */
public class AcceptHeaderParser extends HeaderParser {

    public AcceptHeaderParser(String accept) {
        super(accept);
    }

    @Override
    public Header parse() throws ParseException {
        HeaderList acceptList = new HeaderList(AcceptHeader.NAME);
        headerName(ACCEPT);
        while (true) {
            AcceptHeaderImpl accept = new AcceptHeaderImpl();
            mediaType(accept);
            acceptList.add(accept);
            // Only a ',' right after a range (mediaType has already skipped its trailing
            // whitespace) starts another range; anything else ends the list.
            if (m_lexer.lookAhead(0) != ',')
                break;
            m_lexer.consume(1);
        }
        m_lexer.trailingWS();
        return acceptList;
    }
}
