package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentIDEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * Parses "Content-ID" entity header fields.
 * 
 * The format of a "Content-ID" entity header is: Content-ID: cid-value The
 * parse method will return a ContentIDEntityHeader. This object holds the CID
 * value enclosed in angle brackets.
 * 
 * @see com.normetro.mimemessage.entityheaders.ContentIDEntityHeader
 */
public class ContentIDEntityHeaderParser extends EntityHeaderParser {

    public ContentIDEntityHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ContentIDEntityHeaderParser(String text) {
        super(text);
    }

    @Override
    public EntityHeader parse() throws ParseException {
        headerName(TokenTypes.CONTENT_ID);

        ContentIDEntityHeader header = new ContentIDEntityHeader();

        // The opening '<' is required; without it match throws ParseException.
        m_lexer.match('<');
        // Only the text between the brackets is read, so the brackets are put back here and the
        // stored ID is always "<...>".
        String url = m_lexer.getString('>');
        // For example, "<part1@host>" in the input is stored as "<part1@host>".
        header.setID("<" + url + ">");

        m_lexer.trailingWS();

        return header;
    }
}
