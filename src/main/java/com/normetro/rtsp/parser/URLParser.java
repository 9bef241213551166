package com.normetro.rtsp.parser;

import com.normetro.rtsp.address.RtspURLImpl;
import com.normetro.rtsp.address.URIImpl;

import java.text.ParseException;
import java.util.ArrayList;

/**
 * URL parser.
 *
 */
public class URLParser extends Parser {
    // RTSP URL scheme
    public static final String SCHEME_RTSP  = "rtsp";
    // RTSP URL scheme
    public static final String SCHEME_RTSPS = "rtsps";
    // RTSP URL scheme
    public static final String SCHEME_RTSPU = "rtspu";
    /**
     * Constructor.
     * @param inputLexer Lexer
     */
    public URLParser(Lexer inputLexer) {
        super();
        this.m_lexer = inputLexer;
        // The caller's lexer is switched to URL mode here and stays in that mode after this
        // constructor returns.
        this.m_lexer.selectLexer("rtsp_urlLexer");
    }

    /**
     * Constructor.
     * @param url String
     */
    public URLParser(String url) {
        super();
        this.m_lexer = new Lexer("rtsp_urlLexer",url);
    }

    /**
     * Checks if the value is escaped.
     * @return True if this is a escaped value, false otherwise
     */
    private boolean isEscaped() {
        boolean flag = false;
        try {
            // Any lookahead failure, such as a truncated "%4" at end of input, counts as not
            // escaped rather than an error.
            char c1 = m_lexer.lookAhead(0);
            char c2 = m_lexer.lookAhead(1);
            char c3 = m_lexer.lookAhead(2);

            if (c1 == '%' && Lexer.isHexDigit(c2) && Lexer.isHexDigit(c3)) {
                flag = true;
            }
        } catch (Exception ex) {
            // do nothing
        }

        return flag;
    }

    /**
     * Checks if the value is a mark.
     * @param c char
     * @return True if the value is a mark, false otherwise
     */
    private static boolean isMark(char c) {
        boolean isMark = false;
        switch (c) {
            case '-' :
            case '_':
            case '.':
            case '!':
            case '~':
            case '*':
            case '\'':
            case '(':
            case ')':
                isMark = true;
                break;
            default:
                isMark = false;
        }

        return isMark;
    }

    /**
     * Checks if the value is a reserved symbol.
     * @param c char
     * @return True if the value is reserved, false otherwise
     */
    private static boolean isReserved(char c) {
        boolean isReserved = false;
        switch (c) {
            case ';':
            case '/':
            case '?':
            case ':':
            case '=':
            case '@':
            case '&':
            case '+':
            case '$':
            case ',':
                isReserved = true;
                break;
            default:
                isReserved = false;
        }

        return isReserved;
    }

    /**
     * Checks if the value is unreserved.
     * @param c char
     * @return True if unreserved, false otherwise
     */
    static private boolean isUnreserved(char c) {
        return Lexer.isAlpha(c) || Lexer.isDigit(c) || isMark(c);
    }

    /**
     * Parses a single URI character (unreserved, reserved or escaped).
     * @return String, or null if none could be parsed
     */
    private String uric() {
        // Returns null at the first character that fits no class or when the lexer throws; this
        // null is how uricString stops.
        String uric = null;
        try {
            char c = m_lexer.lookAhead(0);
            // '%' is neither unreserved nor reserved, so it always reaches the escape test.
            if (isUnreserved(c)) {
                m_lexer.consume(1);
                uric = Lexer.charAsString(c);
            } else if (isReserved(c)) {
                m_lexer.consume(1);
                uric = Lexer.charAsString(c);
            } else if (isEscaped()) {
                // The three characters are read before they are consumed and kept as written:
                // "%2F" comes back as "%2F", not decoded.
                uric = m_lexer.charAsString(3);
                m_lexer.consume(3);
            }
        } catch (Exception ex) {
            // do nothing
        }

        return uric;
    }

    /**
     * Stringify uric
     * @return String
     */
    private String uricString() {
        StringBuilder b = new StringBuilder();
        String uric = null;

        // Returns an empty string when the first character is not a URI character.
        while ((uric = uric()) != null) {
            b.append(uric);
        }

        return b.toString();
    }

    /**
     * Parses escaped values
     * @return Escaped string
     * @throws ParseException
     */
    protected String escaped() throws ParseException {
        StringBuilder b = new StringBuilder();
        char c1 = m_lexer.lookAhead(0);
        char c2 = m_lexer.lookAhead(1);
        char c3 = m_lexer.lookAhead(2);

        // Unlike isEscaped, a malformed or short escape here throws instead of returning false.
        if (c1 != '%' || !Lexer.isHexDigit(c2) || !Lexer.isHexDigit(c3)) {
            throw createParseException("URLParser::escaped: ");
        }

        m_lexer.consume(3);
        b.append(c1).append(c2).append(c3);

        return b.toString();
    }

    /**
     * Parse the uri.
     * @return URIImpl
     * @throws ParseException
     */
    public URIImpl parse() throws ParseException {
        // Two tokens are only peeked, so the general-URI branch still sees the input from its
        // start.
        ArrayList<Token> lst = m_lexer.peekNextToken(2);
        Token t1 = lst.get(0);
        Token t2 = lst.get(1);
        URIImpl uri = null;

        switch (t1.getTokenType()) {
            // These three token types, followed by ':', are parsed as RTSP URLs; any other first
            // token is parsed as a general URI.
            case TokenTypes.RTSP:  // fall through to...
            case TokenTypes.RTSPU: // fall through to...
            case TokenTypes.RTSPS:
                if (t2.getTokenType() == ':') {
                    uri = rtspURL(t1.getTokenType());
                } else {
                    throw createParseException("URLParser::parse: Expecting ':'");
                }
                break;
            default:
                // Attempt to parse this as a general URI
                String uriFragment = uricString();
                try {
                    uri = new URIImpl(uriFragment);
                } catch(ParseException ex) {
                    // This was not a URI that we could parse either
                    throw createParseException("URLParser::parse: " + ex.getMessage());
                }
        }

        return uri;
    }


    /**
     * Expects the scheme token, ':', "//", a host and port, then zero or more '/'-prefixed
     * segments. Path stays "" when nothing follows the host; "/a/b=1" stays "/a/b=1" and a lone
     * "/" stays "/".
     */
    public RtspURLImpl rtspURL(int scheme) throws ParseException {
        RtspURLImpl url = new RtspURLImpl();

        // Eat scheme token
        Token schemeToken = m_lexer.match(scheme);
        m_lexer.match(':');

        url.setScheme(schemeToken.getTokenValue());
        m_lexer.match('/');
        m_lexer.match('/');

        HostNameParser parser = new HostNameParser(this.m_lexer);
        url.setHostPort(parser.parseHostPort());

        String path = "";
        while (m_lexer.lookAhead(0) == '/') {
            m_lexer.consume(1);
            // A segment holds any URI characters, so "/live.sdp/trackID=1" is kept whole.
            path += "/" + uricString();
        }
        url.setPath(path);

        return url;
    }
}
