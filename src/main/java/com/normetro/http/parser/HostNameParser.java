package com.normetro.http.parser;

import com.normetro.http.address.Host;
import com.normetro.http.address.HostPort;

import java.text.ParseException;

/**
 * Parses host [ ":" port ], where host is a name, an IPv4 address or an IPv6 reference in
 * brackets.
 */
public class HostNameParser extends Parser {

    public HostNameParser(Lexer lexer) {
        m_lexer = lexer;
    }

    protected Host host() throws ParseException {
        StringBuilder name = new StringBuilder();
        if (m_lexer.lookAhead(0) == '[') {
            m_lexer.consume(1);
            name.append('[').append(m_lexer.getString(']')).append(']');
        } else {
            char c;
            while (Lexer.isAlpha(c = m_lexer.lookAhead(0)) || Lexer.isDigit(c) || c == '-' || c == '.') {
                name.append(c);
                m_lexer.consume(1);
            }
        }
        if (name.length() == 0)
            throw createParseException("HostNameParser::host: Expecting a host");
        return new Host(name.toString());
    }

    public HostPort parseHostPort() throws ParseException {
        HostPort hostPort = new HostPort();
        hostPort.setHost(host());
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
