package com.normetro.rtsp.parser;

import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.impl.ExtensionHeaderImpl;

import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * Base class of the header parsers; unknown headers are parsed as extension headers.
 *
 */
public class HeaderParser extends Parser {

    /**
     * Constructor
     */

    public HeaderParser(Lexer lexer) {
        m_lexer = lexer;
        // A shared lexer is switched to the command keyword set, which also affects the caller
        // that passed it in.
        m_lexer.selectLexer("command_keywordLexer");
    }

    public HeaderParser(String command) {
        m_lexer = new Lexer("command_keywordLexer", command);
    }

    /**
     * Normalizes one raw header and hands it to the parser chosen by ParserFactory; a null parser
     * becomes a ParseException at offset 0.
     */
    public static Header parseRTSPHeader(String header) throws ParseException {
        // Trimming removes surrounding whitespace, so the appended CRLF is the only line ending at
        // the end of the text.
        header = header.trim();

        StringBuilder buffer = new StringBuilder(header.length() + 1);

        for (int i = 0; i < header.length(); i++) {
            char c = header.charAt(i);
            // The last character has nothing after it to check, so it is copied unchanged.
            if (i >= header.length() - 1) {
                buffer.append(c);
            } else {
                char c1 = header.charAt(i + 1);

                // Unfolds continuation lines. A "\n" or "\r\n" followed by a space or tab becomes
                // one space and the whitespace character is skipped, so "x\r\n\ty" becomes "x y".
                if (c == '\n' && (c1 == '\t' || c1 == ' ')) {
                    if (buffer.length() > 0 && buffer.charAt(buffer.length() - 1) == '\r')
                        buffer.setLength(buffer.length() - 1);
                    buffer.append(' ');
                    i++;
                } else {
                    buffer.append(c);
                }
            }
        }
        // The header parsers loop until they see CR, so the text must end in CRLF.
        buffer.append("\r\n");

        HeaderParser hdrParser = ParserFactory.createParser(buffer.toString());

        if (hdrParser == null)
            throw new ParseException("HeaderParser::parseRTSPHeader: Cannot create parser", 0);

        return hdrParser.parse();
    }

    /**
     * Parse a date.
     * <p/>
     * <pre>
     * Date  = "Date" ":" RTSP-date
     * RTSP-date   = rfc1123-date | rfc850-date | asctime-date
     *
      * rfc1123-date = wkday "," SP date1 SP time SP "GMT"
     * rfc850-date  = weekday "," SP date2 SP time SP "GMT"
     * asctime-date = wkday SP date3 SP time SP 4DIGIT
     * date1        = 2DIGIT SP month SP 4DIGIT
     *                ; day month year (e.g., 02 Jun 1982)
     * date2        = 2DIGIT "-" month "-" 2DIGIT
     *                ; day-month-year (e.g., 02-Jun-82)
     * date3        = month SP ( 2DIGIT | ( SP 1DIGIT ))
     *                ; month day (e.g., Jun  2)
     * time         = 2DIGIT ":" 2DIGIT ":" 2DIGIT
     *                ; 00:00:00 - 23:59:59
     * wkday        = "Mon" | "Tue" | "Wed" | "Thu" | "Fri" | "Sat" | "Sun"
     * weekday      = "Monday" | "Tuesday" | "Wednesday" | "Thursday" | "Friday" | "Saturday" | "Sunday"
     * month        = "Jan" | "Feb" | "Mar" | "Apr" | "May" | "Jun" | "Jul" | "Aug" | "Sep" | "Oct" | "Nov" | "Dec"
     * </pre>
     */

    protected Calendar date() throws ParseException {
        // The calendar starts at the current time in GMT. Only the day, month and year are set
        // here; time() sets the hour, minute and second.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        int dayOfMonth = Integer.parseInt(m_lexer.number());

        // The day must be between 1 and 31; month length is not checked against it.
        if (dayOfMonth <= 0 || dayOfMonth > 31)
            throw createParseException("Bad day ");

        cal.set(Calendar.DAY_OF_MONTH, dayOfMonth);

        m_lexer.match(' ');

        // Month names are compared in lower case, so "Jun", "JUN" and "jun" all set JUNE. For
        // example, "02 Jun 1982" gives day 2, JUNE, 1982.
        String month = m_lexer.ttoken().toLowerCase();

        if (month.equals("jan")) {
            cal.set(Calendar.MONTH, Calendar.JANUARY);
        } else if (month.equals("feb")) {
            cal.set(Calendar.MONTH, Calendar.FEBRUARY);
        } else if (month.equals("mar")) {
            cal.set(Calendar.MONTH, Calendar.MARCH);
        } else if (month.equals("apr")) {
            cal.set(Calendar.MONTH, Calendar.APRIL);
        } else if (month.equals("may")) {
            cal.set(Calendar.MONTH, Calendar.MAY);
        } else if (month.equals("jun")) {
            cal.set(Calendar.MONTH, Calendar.JUNE);
        } else if (month.equals("jul")) {
            cal.set(Calendar.MONTH, Calendar.JULY);
        } else if (month.equals("aug")) {
            cal.set(Calendar.MONTH, Calendar.AUGUST);
        } else if (month.equals("sep")) {
            cal.set(Calendar.MONTH, Calendar.SEPTEMBER);
        } else if (month.equals("oct")) {
            cal.set(Calendar.MONTH, Calendar.OCTOBER);
        } else if (month.equals("nov")) {
            cal.set(Calendar.MONTH, Calendar.NOVEMBER);
        } else if (month.equals("dec")) {
            cal.set(Calendar.MONTH, Calendar.DECEMBER);
        } else {
            throw createParseException("HeaderParser::date: bad month");
        }

        m_lexer.match(' ');

        // The year is taken as written; a two-digit form such as "82" is stored as year 82.
        int year = Integer.parseInt(m_lexer.number());   // 4 digits

        cal.set(Calendar.YEAR, year);

        return cal;
    }

    /**
     * Parse a header name.
     *
     * @param tok is the token for the header name.
     */
    protected void headerName(int tok) throws ParseException {
        // Accepts the header name token, then a colon with optional whitespace on either side, so
        // "CSeq : 5" is accepted.
        this.m_lexer.match(tok);
        this.m_lexer.SPorHT();
        this.m_lexer.match(':');
        this.m_lexer.SPorHT();
    }

    /**
     * This is the fallback for headers without a dedicated parser. The name is the text before
     * ':', and the value is the rest of the line, trimmed.
     */
    public Header parse() throws ParseException {
        String hdrName = m_lexer.getNextToken(':');

        m_lexer.consume(1);

        String hdrValue = m_lexer.getLine().trim();

        ExtensionHeaderImpl extensionHeader = new ExtensionHeaderImpl(hdrName);
        extensionHeader.setValue(hdrValue);
        return extensionHeader;
    }

    /**
     * Parse a time string.
     * <p/>
     * <pre>
     * 2DIGIT ":" 2DIGIT ":" 2DIGIT
     * </pre>
     *
     * @param cal is the Calendar structure into which the time is to be
     *            parsed.
     * @see Calendar
     */
    protected void time(Calendar cal) throws ParseException {
        // Any failure while reading the hours, minutes or seconds, including a missing colon,
        // becomes the same ParseException.
        try {
            cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m_lexer.number()));
            m_lexer.match(':');
            cal.set(Calendar.MINUTE, Integer.parseInt(m_lexer.number()));
            m_lexer.match(':');
            cal.set(Calendar.SECOND, Integer.parseInt(m_lexer.number()));
        } catch (Exception ex) {
            throw createParseException("HeaderParser::time: error processing time");
        }
    }

    /**
     * Only three-letter day names are accepted, in any case. "Monday" does not match "Mon" and is
     * rejected.
     */
    protected int wkday() throws ParseException {
        int wkday = Calendar.SUNDAY;
        String day = m_lexer.ttoken().toLowerCase();

        if ("Mon".equalsIgnoreCase(day)) {
            wkday = Calendar.MONDAY;
        } else if ("Tue".equalsIgnoreCase(day)) {
            wkday = Calendar.TUESDAY;
        } else if ("Wed".equalsIgnoreCase(day)) {
            wkday = Calendar.WEDNESDAY;
        } else if ("Thu".equalsIgnoreCase(day)) {
            wkday = Calendar.THURSDAY;
        } else if ("Fri".equalsIgnoreCase(day)) {
            wkday = Calendar.FRIDAY;
        } else if ("Sat".equalsIgnoreCase(day)) {
            wkday = Calendar.SATURDAY;
        } else if ("Sun".equalsIgnoreCase(day)) {
            wkday = Calendar.SUNDAY;
        } else {
            throw createParseException("HeaderParser::wkday: bad wkday");
        }

        return wkday;
    }
}
