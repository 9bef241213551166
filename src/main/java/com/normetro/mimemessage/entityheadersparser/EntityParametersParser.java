package com.normetro.mimemessage.entityheadersparser;

import com.normetro.mimemessage.entityheaders.ParametersEntityHeader;

import java.text.ParseException;

/**
 * Any entity header that contains parameter-value pairs should be able to use
 * this parser.
 * 
 * Entity headers which contain parameters generally have optional parameters.
 * This class does NOT assume that any parameters are present: each parameter
 * is introduced by a ';' and parsed as a name = value pair.
 */
public class EntityParametersParser extends EntityHeaderParser {

    public EntityParametersParser(Lexer lexer) {
        super(lexer);
    }

    public EntityParametersParser(String text) {
        super(text);
    }

    /**
     * Leading whitespace is skipped first, so "; a=b" and " ; a=b" both parse. The loop ends at
     * the first character that is not ';'.
     */
    protected void parse(ParametersEntityHeader object)
            throws ParseException {
        m_lexer.SPorHT();

        while (m_lexer.lookAhead(0) == ';') {
            m_lexer.consume(1);
            m_lexer.SPorHT();
            // Each pair is added to the header's own list. Whether a repeated name replaces the
            // earlier one depends on NameValueList.setValue.
            nameValue('=', object.getParameters());
            m_lexer.SPorHT();
        }
    }

    /**
     * Unlike parse, this method clears existing parameters and requires at least one pair with no
     * leading ';'. For example, "a=b; c=d" yields two pairs.
     */
    protected void parseNameValueList(ParametersEntityHeader object)
            throws ParseException {
        object.removeParameters();

        while (true) {
            m_lexer.SPorHT();
            nameValue('=', object.getParameters());
            m_lexer.SPorHT();
            if (m_lexer.lookAhead(0) != ';') {
                return;
            }
            m_lexer.consume(1);
        }
    }
}
