/*
 * Parses a Content-Encoding header into a list with one entry per comma-separated coding.
 * Whitespace is allowed around each token and each comma. Reading ends at '\r', so the input must
 * end in a line break.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ContentEncodingHeaderImpl;
import com.normetro.rtsp.header.impl.ContentEncodingHeaderList;

import java.text.ParseException;

/**
 * Parser for the ContentEncoding header.
 *
 */
public class ContentEncodingHeaderParser extends HeaderParser {

    public ContentEncodingHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ContentEncodingHeaderParser(String encoding) {
        super(encoding);
    }

    @Override
    public Header parse() throws ParseException {
        // Content-Encoding  = "Content-Encoding" ":" 1#content-coding
        ContentEncodingHeaderList headerList = new ContentEncodingHeaderList();
        headerName(TokenTypes.CONTENT_ENCODING);

        // Repeats until the line ends. Each pass reads one coding and then any run of ",coding"
        // pairs that follow it.
        while (m_lexer.lookAhead(0) != '\r') {
            ContentEncodingHeaderImpl contentEncoding = new ContentEncodingHeaderImpl();
            m_lexer.SPorHT();

            Token token = m_lexer.match(TokenTypes.ID);

            m_lexer.SPorHT();

            contentEncoding.setEncoding(token.getTokenValue());

            headerList.add(contentEncoding);

            // For "gzip, deflate" the outer pass adds "gzip" and this loop adds "deflate". After
            // that, the next character is '\r' and both loops end.
            while (m_lexer.lookAhead(0) == ',') {
                contentEncoding = new ContentEncodingHeaderImpl();
                m_lexer.match(',');
                m_lexer.SPorHT();
                token = m_lexer.match(TokenTypes.ID);
                m_lexer.SPorHT();
                contentEncoding.setEncoding(token.getTokenValue());
                m_lexer.SPorHT();
                headerList.add(contentEncoding);
            }
        }

        m_lexer.trailingWS();

        return headerList;
    }
}
