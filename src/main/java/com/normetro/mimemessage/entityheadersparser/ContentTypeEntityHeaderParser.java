package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * Parses "Content-Type" entity header fields.
 * 
 * The format of a "Content-Type" entity header is: Content-Type: type / subtype
 * *(OWS ; OWS parm-name = subtype-spec) The parse method will return a
 * ContentTypeEntityHeader. This object supports a list of parameters.
 * 
 * @see com.normetro.mimemessage.entityheaders.ContentTypeEntityHeader
 */
public class ContentTypeEntityHeaderParser extends EntityParametersParser {

    public ContentTypeEntityHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ContentTypeEntityHeaderParser(String text) {
        super(text);
    }

    @Override
    public EntityHeader parse() throws ParseException {
        headerName(TokenTypes.CONTENT_TYPE);

        // The type is read before the header object exists; a missing type throws before anything
        // is built.
        Token token = m_lexer.match(TokenTypes.ID);
        // Allows spaces or tabs between the type and '/'.
        m_lexer.SPorHT();

        ContentTypeEntityHeader header = new ContentTypeEntityHeader();
        header.setContentType(token.getTokenValue());
        // The '/' is required, e.g. "text/plain"; "text" alone throws ParseException.
        m_lexer.match('/');
        header.setContentSubType(m_lexer.match(TokenTypes.ID)
                .getTokenValue());

        // Reads optional "; name=value" pairs such as "; charset=utf-8" into the parameter list.
        super.parse(header);

        m_lexer.trailingWS();

        return header;
    }
}
