package com.normetro.http.parser;

import com.normetro.http.header.Header;
import com.normetro.http.header.impl.ExtensionHeaderImpl;
import com.normetro.http.header.impl.ExtensionHeaderList;
import com.normetro.http.header.impl.MediaTypeImpl;
import com.normetro.http.util.NameValueList;
import com.normetro.http.util.QuotedObject;

import java.text.ParseException;

/**
 * Base class of the header parsers; a header without a parser of its own is parsed into an
 * ExtensionHeaderList holding its value.
 */
public class HeaderParser extends Parser {

    public HeaderParser(Lexer lexer) {
        // The lexer is shared with the caller, so it is switched to the header-name table for
        // names like Accept to lex as keywords.
        m_lexer = lexer;
        m_lexer.selectLexer("command_keywordLexer");
    }

    public HeaderParser(String header) {
        m_lexer = new Lexer("command_keywordLexer", header);
    }

    /**
     * The header name token, then a colon with optional whitespace on either side.
     */
    protected void headerName(int tok) throws ParseException {
        m_lexer.match(tok);
        // Whitespace is allowed before the colon too, so "Accept : a/b" parses.
        m_lexer.SPorHT();
        m_lexer.match(':');
        m_lexer.SPorHT();
    }

    /**
     * type "/" subtype *( ";" name [ "=" ( token | quoted-string ) ] ) into the header. A
     * parameter without a value gets an empty one, so it is written back bare.
     */
    protected void mediaType(MediaTypeImpl header) throws ParseException {
        m_lexer.SPorHT();
        header.setContentType(m_lexer.match(ID).getTokenValue());
        m_lexer.SPorHT();
        m_lexer.match('/');
        m_lexer.SPorHT();
        header.setContentSubType(m_lexer.match(ID).getTokenValue());
        m_lexer.SPorHT();
        NameValueList parameters = header.getParameters();
        while (m_lexer.lookAhead(0) == ';') {
            m_lexer.consume(1);
            m_lexer.SPorHT();
            String name = m_lexer.match(ID).getTokenValue();
            m_lexer.SPorHT();
            Object value = "";
            if (m_lexer.lookAhead(0) == '=') {
                m_lexer.consume(1);
                m_lexer.SPorHT();
                String quoted = m_lexer.quotedString();
                // A null from quotedString means the value is not quoted, and it is then matched
                // as a VALUE token.
                value = quoted != null ? new QuotedObject(quoted) : m_lexer.match(Lexer.VALUE).getTokenValue();
                m_lexer.SPorHT();
            }
            parameters.setValue(name, value);
        }
    }

    /**
     * The name is the text before ':', and the value is the rest of the line, both trimmed.
     */
    public Header parse() throws ParseException {
        // "X-Foo : bar" gives name "X-Foo" and value "bar"; consume then skips the colon itself.
        String name = m_lexer.getNextToken(':').trim();
        m_lexer.consume(1);
        ExtensionHeaderList list = new ExtensionHeaderList(name);
        list.add(new ExtensionHeaderImpl(name, m_lexer.getLine().trim()));
        return list;
    }
}
