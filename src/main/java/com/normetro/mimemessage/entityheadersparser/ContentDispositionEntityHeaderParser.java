package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ContentDispositionEntityHeader;
import com.normetro.mimemessage.entityheaders.EntityHeader;

import java.text.ParseException;

/**
 * Parses "Content-Disposition" entity header fields.
 * 
 * The format of a "Content-Disposition" entity header is: Content-Disposition:
 * disposition-type OWS [ ; token = token | quoted-string ] The parse method
 * will return a ContentDispositionEntityHeader.
 * 
 * @see com.normetro.mimemessage.entityheaders.ContentDispositionEntityHeader
 */
public class ContentDispositionEntityHeaderParser extends EntityParametersParser {

    public ContentDispositionEntityHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public ContentDispositionEntityHeaderParser(String text) {
        super(text);
    }

    @Override
    public EntityHeader parse() throws ParseException {

        headerName(TokenTypes.CONTENT_DISPOSITION);

        ContentDispositionEntityHeader header = new ContentDispositionEntityHeader();

        // The disposition type must be a single ID token, e.g. "attachment" in
        // "Content-Disposition: attachment; filename=a.txt".
        header.setDispositionType(m_lexer.match(TokenTypes.ID).getTokenValue());

        // Parameters are optional; zero or more ";name=value" pairs are added to the header's
        // parameter list.
        super.parse(header);

        // Runs only after the parameters, so whitespace after the last parameter is consumed too.
        m_lexer.trailingWS();

        return header;
    }
}
