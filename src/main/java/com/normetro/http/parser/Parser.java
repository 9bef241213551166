package com.normetro.http.parser;

import com.normetro.http.util.HTTPConstants;

import java.text.ParseException;

/**
 * Base of the http parsers: the lexer they share and the rules more than one of them reads.
 */
public class Parser implements TokenTypes {

    protected Lexer m_lexer;

    /**
     * The message carries the whole lexer buffer plus the text, and the error offset is the
     * lexer's current position.
     */
    protected ParseException createParseException(String message) {
        // The whole buffer goes into the message, and getErrorOffset then points into that text.
        return new ParseException(m_lexer.getBuffer() + "\n" + message, m_lexer.getPosition());
    }

    /**
     * GET, POST or any other token as an extension method. The token is peeked first and
     * consumed only on success.
     */
    protected String parseMethod() throws ParseException {
        Token token = m_lexer.peekNextToken();
        int type = token.getTokenType();
        // An ID is accepted so extension methods pass alongside GET and POST.
        if (type == GET || type == POST || type == ID) {
            m_lexer.consume();
            return token.getTokenValue();
        }
        throw createParseException("Parser.parseMethod: Invalid Method");
    }

    /**
     * HTTP "/" version, where only 1.0 and 1.1 are taken.
     */
    protected String parseHTTPVersion() throws ParseException {
        m_lexer.match(HTTP);
        m_lexer.match('/');
        // The version after '/' is lexed as one ID, e.g. "1.1", and prefixed again to compare with
        // the constants.
        String version = "HTTP/" + m_lexer.match(ID).getTokenValue();
        if (!version.equals(HTTPConstants.HTTP_VERSION_STRING_1_0)
            && !version.equals(HTTPConstants.HTTP_VERSION_STRING_1_1))
            throw createParseException("Parser.parseHTTPVersion: Expecting HTTP/1.0 or HTTP/1.1");
        return version;
    }
}
