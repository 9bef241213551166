package com.normetro.rtsp.parser;

import com.normetro.rtsp.address.HostPort;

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
        String host;
        if (m_lexer.lookAhead(0) == '[') {
            m_lexer.consume(1);
            host = "[" + m_lexer.getString(']') + "]";
        } else {
            host = m_lexer.ttoken();
            if (host.length() == 0) {
                throw createParseException("HostNameParser::parseHostPort: Expecting host");
            }
        }

        HostPort hostPort = new HostPort(host, -1);
        if (m_lexer.lookAhead(0) == ':') {
            m_lexer.consume(1);
            try {
                hostPort.setPort(Integer.parseInt(m_lexer.number()));
            } catch (NumberFormatException ex) {
                throw createParseException("HostNameParser::parseHostPort: Bad port");
            }
        }
        return hostPort;
    }
}
