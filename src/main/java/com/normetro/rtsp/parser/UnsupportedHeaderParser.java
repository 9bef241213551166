/*
 * Parses an Unsupported header by reading option-tag identifiers after the header name until a
 * carriage return. Each tag goes into its own UnsupportedHeaderImpl, and all of them are added to
 * one UnsupportedHeaderList, which is returned as the header.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.UnsupportedHeaderImpl;
import com.normetro.rtsp.header.impl.UnsupportedHeaderList;

import java.text.ParseException;

/**
 * Unsupported header parser.
 *
 */
public class UnsupportedHeaderParser extends HeaderParser {
    /**
     * Constructor.
     * @param lexer Lexer object
     */
    public UnsupportedHeaderParser(Lexer lexer) {
        super(lexer);
    }

    /**
     * Constructor.
     * @param header header string
     */
    public UnsupportedHeaderParser(String header) {
        super(header);
    }

    /**
     * Parse the header.
     * @return Header
     * @throws ParseException
     */
    public Header parse() throws ParseException {
        UnsupportedHeaderList unsupportedList = new UnsupportedHeaderList();

        headerName(TokenTypes.UNSUPPORTED);
        // Only '\r' ends the loop. If a tag is followed by neither ',' nor '\r', the outer loop
        // matches another ID, so whitespace-separated tags are also accepted.
        while (m_lexer.lookAhead(0) != '\r') {
            UnsupportedHeaderImpl u = new UnsupportedHeaderImpl();
            u.setOptionTag(m_lexer.match(TokenTypes.ID).getTokenValue());
            this.m_lexer.SPorHT();
            unsupportedList.add(u);

            // Commas with whitespace around them separate tags, so "a, b" yields two entries, a
            // then b.
            while (m_lexer.lookAhead(0) == ',') {
                m_lexer.match(',');
                this.m_lexer.SPorHT();
                UnsupportedHeaderImpl tmp = new UnsupportedHeaderImpl();
                tmp.setOptionTag(m_lexer.match(TokenTypes.ID).getTokenValue());
                this.m_lexer.SPorHT();
                unsupportedList.add(tmp);
            }
        }

        this.m_lexer.trailingWS();

        // Return the unsupported headers
        return unsupportedList;
    }
}
