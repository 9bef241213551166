/*
 * Parses an Accept header into a list of media ranges. headerName consumes the name, the colon and
 * the whitespace around it. parseAcceptRange then reads each comma-separated range as type, "/"
 * and subtype. The inherited parameter parser reads the rest of each range. Trailing whitespace is
 * consumed after the last range.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.AcceptHeaderImpl;
import com.normetro.rtsp.header.impl.AcceptHeaderList;

import java.text.ParseException;

/**
 * Parser for the Accept header against which the content body is measured.
 *
 */
public class AcceptHeaderParser extends ParametersParser {

    public AcceptHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public AcceptHeaderParser(String input) {
        super(input);
    }

    /**
     * Builds one entry from "type/subtype", for example "text/plain;q=0.5" gives type "text" and
     * subtype "plain". It then passes the same object to ParametersParser.parse for whatever
     * follows the subtype.
     */
    private AcceptHeaderImpl parseAcceptRange() throws ParseException {
        m_lexer.SPorHT();
        Token token = m_lexer.match(TokenTypes.ID);
        AcceptHeaderImpl accept = new AcceptHeaderImpl();
        accept.setContentType(token.getTokenValue());
        m_lexer.match('/');
        token = m_lexer.match(TokenTypes.ID);
        accept.setContentSubType(token.getTokenValue());
        m_lexer.SPorHT();
        super.parse(accept);
        return accept;
    }

    @Override
    public Header parse() throws ParseException {
        // Accept         =  "Accept" ":"
        //                    #( media-range [ accept-params ] )
        //
        //     media-range    = ( "*\/*"
        //                      | ( type "/" "*" )
        //                      | ( type "/" subtype )
        //                      ) *( ";" parameter )
        //     accept-params  = ";" "q" "=" qvalue *( accept-extension )
        //     accept-extension = ";" token [ "=" ( token | quoted-string ) ]

        AcceptHeaderList acceptList = new AcceptHeaderList();

        headerName(TokenTypes.ACCEPT);
        acceptList.add(parseAcceptRange());
        // The first range is required. Each further range must follow a comma directly, because
        // whitespace before a comma has already been consumed by parseAcceptRange.
        while (m_lexer.lookAhead(0) == ',') {
            m_lexer.match(',');
            acceptList.add(parseAcceptRange());
        }

        m_lexer.trailingWS();

        return acceptList;
    }
}
