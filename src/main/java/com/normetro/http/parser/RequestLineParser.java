/*
 * Parses an HTTP request line into a RequestLine. The method, the URI and the version are read in
 * that order from one shared lexer, with whitespace skipped between them. The lexer's token table
 * is switched before each part, and URLParser reads the URI from that same lexer, so each part
 * starts where the previous one stopped.
 */
package com.normetro.http.parser;

import com.normetro.http.address.URIImpl;
import com.normetro.http.header.impl.RequestLine;

import java.text.ParseException;

/**
 * Parse the request line.
 */
public class RequestLineParser
    extends Parser
{
    
    public RequestLineParser(Lexer requestLineLexer) {
        m_lexer = requestLineLexer;
        m_lexer.selectLexer("method_keywordLexer");
    }
    
    public RequestLineParser(String requestLine) {
        m_lexer = new Lexer("method_keywordLexer",requestLine);
    }
    
     
    public RequestLine parse()
        throws ParseException {
        
        RequestLine requestLine = new RequestLine();
        
        String method = parseMethod();
        m_lexer.SPorHT();
        requestLine.setMethod(method);
        m_lexer.selectLexer("charLexer");
        // URLParser takes over the shared lexer and selects its own table, so the
        // request_lineLexer selection below must come after this call for the version to be
        // tokenized.
        URIImpl uri = new URLParser(m_lexer).parse();
        m_lexer.SPorHT();
        requestLine.setURI(uri);
        m_lexer.selectLexer("request_lineLexer");
        String httpVersion = parseHTTPVersion();
        requestLine.setHTTPVersion(httpVersion);
        m_lexer.trailingWS();

        return requestLine;
    }
    
}
