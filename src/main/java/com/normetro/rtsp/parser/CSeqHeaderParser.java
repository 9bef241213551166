/*
 * Parses a CSeq header into its sequence number. It reads the digit run after the colon and
 * converts it with Integer.parseInt. Number and argument errors are reported as ParseException.
 */
package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.CSeqHeaderImpl;

import java.text.ParseException;

/**
 * Parser for the CSeq Message header
 *
 */
public class CSeqHeaderParser extends HeaderParser {

    public CSeqHeaderParser(Lexer lexer) {
        super(lexer);
    }

    public CSeqHeaderParser(String cSeqHeader) {
        super(cSeqHeader);
    }

    @Override
    public Header parse() throws ParseException {
        // CSeq = "CSeq" ":" 1*DIGIT
        try {
            CSeqHeaderImpl cSeq = new CSeqHeaderImpl();
            headerName(TokenTypes.CSEQ);
            String number = m_lexer.number();
            m_lexer.SPorHT();

            // "CSeq: 12" gives 12. A digit run larger than Integer.MAX_VALUE makes parseInt throw
            // NumberFormatException.
            cSeq.setSequenceNumber(Integer.parseInt(number));

            m_lexer.trailingWS();

            return cSeq;
        } catch (NumberFormatException ex) {
            // This catch must come before the IllegalArgumentException catch, because
            // NumberFormatException is a subclass of it.
            throw createParseException("CSeqHeaderParser::parse: Number format exception");
        } catch (IllegalArgumentException ex) {
            throw createParseException("CSeqHeaderParser::parse: " + ex.getMessage());
        }
    }
}
