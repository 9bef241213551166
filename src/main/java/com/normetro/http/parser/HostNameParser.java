package com.normetro.http.parser;

import com.normetro.http.address.HostPort;

import java.text.ParseException;

/**
 * Parses the host[:port] part of a URL.
 *
 */
public class HostNameParser extends Parser {

    public HostNameParser(Lexer lexer) {
        m_lexer = lexer;
    }

    /**
     * A host name, a dotted IPv4 address or a bracketed IPv6 reference ("[::1]"), then an
     * optional ':' and port. A missing host or a ':' without digits is refused.
     */
    public HostPort parseHostPort() throws ParseException {
        // The host is read before the port from the same lexer position, so the argument order
        // matters.
        return new HostPort(m_lexer.host(), m_lexer.port());
    }
}
