package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentDescriptionEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * Parses "Content-Description" entity header fields.
 * 
 * The format of a Content-Description entity header is: Content-Description:
 * c-description-text The parse method will return a ContentDescriptionEntityHeader
 * holding the text up to the end of the line.
 * 
 * @see com.normetro.mimemessage.entityheaders.ContentDescriptionEntityHeader
 */
public class ContentDescriptionEntityHeaderParser extends EntityHeaderParser {

    public ContentDescriptionEntityHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ContentDescriptionEntityHeaderParser(String text) {
        super(text);
    }

    @Override
    public EntityHeader parse() throws ParseException {

        // The field name and colon must match before anything else is read; a mismatch throws
        // ParseException and creates no header.
        headerName(TokenTypes.CONTENT_DESCRIPTION);

        ContentDescriptionEntityHeader header = new ContentDescriptionEntityHeader();

        // The description is everything before the first '\r', so a value without a carriage
        // return depends on how the lexer's getString ends.
        header.setDescription(m_lexer.getString('\r'));

        // Consumes trailing whitespace after the value, so the same lexer can go on to the next
        // field.
        m_lexer.trailingWS();

        return header;
    }
}
