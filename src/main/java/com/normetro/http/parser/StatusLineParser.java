package com.normetro.http.parser;

import com.normetro.http.header.impl.StatusLine;

import java.text.ParseException;

/**
 * Parse the status line.
 */
public class StatusLineParser
    extends Parser
{

    /** 
     * Construct a StatusLine Parser.
     *
     * @param statusLineLexer The status line lexer.
     */
    public StatusLineParser(Lexer statusLineLexer) {
        m_lexer = statusLineLexer;
        m_lexer.selectLexer("status_lineLexer");
    }

    /**
     * Construct a StatusLine Parser.
     *
     * @param statusLine The status line to parse.
     */
    public StatusLineParser(String statusLine) {
        m_lexer = new Lexer("status_lineLexer",statusLine);
    }
    
    /**
     * The order is fixed: version, whitespace, status code, whitespace, reason phrase, trailing
     * whitespace. Each step continues from where the previous one left the lexer.
     */
    public StatusLine parse() throws ParseException {
        
        StatusLine statusLine = new StatusLine();
        
        String httpVersion = parseHTTPVersion();
        statusLine.setHTTPVersion(httpVersion);
        
        m_lexer.SPorHT();
        
        int statusCode = statusCode();
        statusLine.setStatusCode(statusCode);
        
        m_lexer.SPorHT();
        
        String reasonPhrase = reasonPhrase();
        statusLine.setReasonPhrase(reasonPhrase);
        
        m_lexer.trailingWS();
        
        return statusLine;
    }
    
    /**
     * reason-phrase = *<TEXT, excluding CR, LF>
     *
     * @returns reason phrase
     */
    protected String reasonPhrase() throws ParseException {
        // The phrase is the text before the carriage return, so spaces inside it remain part of
        // the phrase.
        return m_lexer.getString('\r');
    }
    
    /**
     * status-code = 3DIGIT
     *
     * @returns The status code.
     */
    protected int statusCode() throws ParseException {
        // The digits are read as a string first so that they can be converted here.
        String statusCode = m_lexer.number();
        
        try {
            return Integer.parseInt(statusCode);
        } catch (NumberFormatException ex) {
            // A digit run that does not fit in an int becomes a ParseException that carries the
            // buffer and the lexer position.
            throw new ParseException
                 ("StatusLineParser::parse: " + m_lexer.getBuffer()
                  + ":" + ex.getMessage(), m_lexer.getPosition());
        }
    }
}
