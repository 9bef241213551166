package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.UserAgentHeaderImpl;

import java.text.ParseException;

/**
 * User-Agent header parser.
 *
 */
public class UserAgentHeaderParser extends HeaderParser {
    /**
     * Constructor.
     * @param lexer Lexer object
     */
    public UserAgentHeaderParser(Lexer lexer) {
        super(lexer);
    }

    /**
     * Constructor.
     * @param header header string
     */
    public UserAgentHeaderParser(String header) {
        super(header);
    }

    /**
     * Parse the header.
     * @return Header
     * @throws ParseException
     */
    public Header parse() throws ParseException {
        headerName(TokenTypes.USER_AGENT);

        UserAgentHeaderImpl userAgent = new UserAgentHeaderImpl();

        parseLoop:
        while (m_lexer.lookAhead(0) != '\r') {
            switch (m_lexer.lookAhead(0)) {
                case '(':
                    // Parenthesised comments are stored with their brackets put back.
                    String comment = m_lexer.comment();
                    userAgent.addProductToken('(' + comment + ')');
                    break;
                default:
                    // Backtrack if we don't actually get a product token; the rest of the line is taken as is
                    int begin = 0;
                    try {
                        // The position is saved first so a failed read can be undone.
                        begin = m_lexer.getPosition();
                        String str = m_lexer.getString('/');
                        // A token that ran into the line end carries '\r'; trim removes it along
                        // with surrounding whitespace.
                        if (str.charAt(str.length()-1) == '\r')
                            str = str.trim();
                        userAgent.addProductToken(str);
                    } catch(ParseException ex) {
                        // On failure the rest of the line up to '\r' becomes one last product
                        // token and parsing stops.
                        m_lexer.rewindInputPosition(begin);
                        userAgent.addProductToken(m_lexer.getString('\r'));
                        break parseLoop;
                    }
                    break;
            }
        }
        this.m_lexer.trailingWS();

        return userAgent;
    }
}
