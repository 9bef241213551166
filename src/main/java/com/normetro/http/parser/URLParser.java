/*
 * Parses a URI from a lexer, which may be shared with a caller such as RequestLineParser. If the
 * next two tokens are an http or https scheme and ':', it builds an HttpURLImpl from the scheme,
 * "//", a host and port read by HostNameParser, and a path of '/'-separated segments. Otherwise it
 * collects the longest run of URI characters (unreserved, reserved or %XX escapes) and hands that
 * string to URIImpl. Every step consumes input from the lexer, so the lexer is left just after the
 * URI.
 */
package com.normetro.http.parser;

import com.normetro.http.address.HttpURLImpl;
import com.normetro.http.address.URIImpl;

import java.text.ParseException;
import java.util.ArrayList;

public class URLParser
    extends Parser {
    
    public static final String SCHEME_HTTP = "http";
    public static final String SCHEME_HTTPS = "https";
    
    public URLParser(Lexer lexer) {
        m_lexer = lexer;
        // The lexer keeps this table selection after parsing, so a caller sharing the lexer must
        // select its own table again.
        m_lexer.selectLexer("http_urlLexer");
        
    }
    
    public URLParser(String lexerbuffer) {
        m_lexer = new Lexer("http_urlLexer", lexerbuffer);
    }
    
    /**
     * Looks three characters ahead without consuming. For example "%2F" gives true and "%G1" gives
     * false. Any exception from lookAhead, such as running past the buffer, counts as not escaped.
     */
    private boolean isEscaped() {
        boolean isEscaped = false;
        try {
            char hxd1 = m_lexer.lookAhead(0);
            char hxd2 = m_lexer.lookAhead(1);
            char hxd3 = m_lexer.lookAhead(2);
            if (hxd1 == '%' && Lexer.isHexDigit(hxd2)
                && Lexer.isHexDigit(hxd3)) {
                return true;
            }
        } catch (Exception ex) {
            isEscaped = false;
        }
        
        return isEscaped;
    }
 
    private static boolean isMark(char ch) {
        
        return ch == '-' || ch == '_' || ch == '.' || ch == '!'
                || ch == '~' || ch == '*' || ch == '\'' || ch == '('
            || ch == ')';
    }
  
    /**
     * private rule primitives:
     */
    private static boolean isReserved(char ch) {
        
        // These are the reserved characters; uric accepts them as well as the unreserved ones.
        return ch == ';' || ch == '/' || ch == '?' || ch == ':'
                || ch == '=' || ch == '@' || ch == '&' || ch == '+'
            || ch == '$' || ch == ',';
    }
    
    /* Rules */
   
    private static boolean isUnreserved(char ch){
        
        return (Lexer.isAlpha(ch) || Lexer.isDigit(ch) || isMark(ch));
    }
    
    /**
     * Returns one URI character, or a three-character escape, and consumes it. It returns null
     * when the next character fits no rule, and that null ends the loop in uricString. '%' is
     * neither unreserved nor reserved, so it reaches the escape test.
     */
    private String uric() {
        String uric = null;
        try {
            char lookAhead = m_lexer.lookAhead(0);
            if (isUnreserved(lookAhead)) {
                /** uric = unreserved */
                m_lexer.consume(1);
                uric = Lexer.charAsString(lookAhead);
            } else if (isReserved(lookAhead)) {
                /** uric = reserved */
                m_lexer.consume(1);
                uric = Lexer.charAsString(lookAhead);
            } else if (isEscaped()) {
                /** uric = escaped */
                uric = m_lexer.charAsString(3);
                // The three escape characters are read before they are consumed.
                m_lexer.consume(3);
            }
        } catch (Exception ex) {
            // A lexer failure, for example at the end of the input, ends the run instead of
            // failing the parse.
            uric = null;
        }
        return uric;
    }
    
    private String uricString() {
        StringBuilder buff = new StringBuilder();
        String uric;
        // The run stops at the first non-URI character. For "/a b" the result is "/a", and it can
        // be empty.
        while ((uric = uric()) != null) {
            buff.append(uric);
        }
        return buff.toString();
    }

    /**
     * Unlike isEscaped, this throws instead of returning false. For "%4a" it returns "%4a" and
     * advances three characters.
     */
    protected String escaped()
        throws ParseException {

        StringBuilder buff = new StringBuilder();
        char hxd1 = m_lexer.lookAhead(0);
        char hxd2 = m_lexer.lookAhead(1);
        char hxd3 = m_lexer.lookAhead(2);
        if (hxd1 != '%')
                throw createParseException("URLParser::escaped: ");
        if (!Lexer.isHexDigit(hxd2))
                throw createParseException("URLParser::escaped: ");
        if (!Lexer.isHexDigit(hxd3))
                throw createParseException("URLParser::escaped: ");
        m_lexer.consume(3);
        buff.append(hxd1).append(hxd2).append(hxd3);
        return buff.toString();
    }
    
    public HttpURLImpl httpURL(int scheme) throws  ParseException {
        
        HttpURLImpl httpURL = new HttpURLImpl();
        Token protocol = m_lexer.match(scheme);
        m_lexer.match(':');
        httpURL.setScheme(protocol.m_tokenValue);
        //Now the host and port.
        m_lexer.match('/');
        m_lexer.match('/');
        // HostNameParser reads from this same lexer, so it starts right after "//".
        httpURL.setHostPort(new HostNameParser(this.m_lexer).parseHostPort());
        String path = "";
        for(;;) {
            char lookAhead = m_lexer.lookAhead(0);
            if ( lookAhead == '/' ) {
                m_lexer.consume(1);
                // Each path segment is a run of token characters; a final '/' has none.
                path = path + "/" + m_lexer.ttoken();
            } else {
               break;
            }
        }
        httpURL.setPath(path);
        return httpURL;
    }
  
   
   
    /**
     * Parse the buffer.
     */
    public URIImpl parse() throws ParseException {
        // The tokens are only peeked, so httpURL can still match the scheme and ':' itself.
        ArrayList<Token> tokens = m_lexer.peekNextToken(2);
        Token token = tokens.get(0);
        Token nextToken = tokens.get(1);
        URIImpl retval;
        int cur = token.getTokenType();
        if (cur == TokenTypes.HTTP ||
                            cur == TokenTypes.HTTPS) {
            // An http or https token must be followed by ':' before it is taken as a scheme.
            if ( nextToken.getTokenType() != ':' ) {
                throw createParseException
                ("URLParser::parse: Expecting ':'");
            }
            retval = httpURL(cur);
        } else {
                // Anything else, such as "*" or a relative path, is taken as a raw URI string.
                String urlString = this.uricString();
                try {
                    retval = new URIImpl(urlString);
                } catch (ParseException ex) {
                    throw createParseException("URLParser::parse: " + ex.getMessage());
                }
        } 
        return retval;
      }
}
