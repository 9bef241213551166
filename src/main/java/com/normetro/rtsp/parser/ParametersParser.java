package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.ParametersHeader;

import java.text.ParseException;

/**
 * Base of the parsers for headers that carry ";name=value" parameters.
 *
 */
public class ParametersParser extends HeaderParser {

    public ParametersParser(Lexer lexer) {
        super(lexer);
    }

    public ParametersParser(String input) {
        super(input);
    }

    /**
     * Reads the ";name=value" pairs that follow a header value into its parameters; a name with
     * no value, such as ";unicast", is stored with an empty value. Stops at the first character
     * that is not ';'.
     */
    protected void parse(ParametersHeader header) throws ParseException {
        // Allows whitespace before the first ';', as in "RTP/AVP ;unicast".
        m_lexer.SPorHT();
        // Anything after a value other than ';' ends the loop, and the lexer is left on that
        // character for the caller.
        while (m_lexer.lookAhead(0) == ';') {
            m_lexer.consume(1);
            m_lexer.SPorHT();
            nameValue('=', header.getParameters(), false);
            m_lexer.SPorHT();
        }
    }

    /**
     * Reads a whole "name=value;name=value" list whose values may hold separators such as ':',
     * '/' and '=' (RTP-Info: "url=rtsp://host/a/trackID=1;seq=5"). Stops at the first character
     * after a pair that is not ';', e.g. the ',' before the next entry.
     */
    protected void parseComplexNameValueList(ParametersHeader header) throws ParseException {
        while (true) {
            m_lexer.SPorHT();
            nameValue('=', header.getParameters(), true);
            m_lexer.SPorHT();
            // A ',' or line end after a pair returns with the lexer still on that character.
            if (m_lexer.lookAhead(0) != ';') {
                return;
            }
            // The loop then skips whitespace again before reading the next name.
            m_lexer.consume(1);
        }
    }
}
