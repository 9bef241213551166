/*
 * Parses a Content-Type header into one object holding the type and subtype. The inherited
 * ParametersParser.parse then reads the rest of the value into that same object.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ContentTypeHeaderImpl;

import java.text.ParseException;

/**
 * The parser class for the Content-Type header.
 *
 */
public class ContentTypeHeaderParser extends ParametersParser {

    public ContentTypeHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ContentTypeHeaderParser(String contentType) {
        super(contentType);
    }

    @Override
    public Header parse() throws ParseException {
//    Content-Type     =  "Content-Type" ":" media-type
//    media-type     = type "/" subtype *( ";" parameter )
//    type           = token
//    subtype        = token


        headerName(TokenTypes.CONTENT_TYPE);

        // Whitespace is allowed after the type and after the subtype, so "text / plain" is
        // accepted as type "text" and subtype "plain".
        Token token = m_lexer.match(TokenTypes.ID);

        m_lexer.SPorHT();

        ContentTypeHeaderImpl contentType = new ContentTypeHeaderImpl();

        contentType.setContentType(token.getTokenValue());

        m_lexer.match('/');

        token = m_lexer.match(TokenTypes.ID);

        m_lexer.SPorHT();

        contentType.setContentSubType(token.getTokenValue());

        // This call must come after both tokens are read, because it continues from the lexer
        // position just past the subtype.
        super.parse(contentType);

        m_lexer.trailingWS();

        return contentType;
    }
}
