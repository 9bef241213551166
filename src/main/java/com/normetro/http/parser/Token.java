package com.normetro.http.parser;

/**
 * Lexical Token.
 */
public class Token {

     /** The token value. */
    protected String m_tokenValue;
    
    /** The token type.
        Use a TokenTypes constant such as TokenTypes.ID for ID's,
        otherwise use the ASCII character value.
     */
    protected int m_tokenType;

    /**
     * Leaves the value null and the type 0, which is TokenTypes.NULL.
     */
    public Token() {
    }
    
    /**
     * Constructor.
     *
     * @param val The token value.
     * @param typ The type of the token (ASCII Value or a TokenTypes constant)
     */
    public Token(String val, int typ) {
        m_tokenValue = val;
        m_tokenType = typ;
    }
    
    /**
     * Get the type of the token.
     *
     * @return  The token type (ASCII Value or a TokenTypes constant)
     */
    public int getTokenType() {
        // Single-character tokens return their character code, for example ':' gives 58, so
        // callers can compare the type with a char literal.
        return m_tokenType;
    }
    
    /**
     * get the token value.
     *
     * @return The token value as a string.
     */
    public String getTokenValue() {
        return m_tokenValue;
    }
    
    /**
     * Print the token representation (tokenValue "/" tokenType).
     *
     * @return String Token representation.
     */
    public String toString() {
        
        StringBuilder  builder = new StringBuilder();
        // Produces, for example, "tokenValue = GET/tokenType = 2053".
        builder.append("tokenValue = ").append(m_tokenValue)
        .append("/tokenType = ").append(m_tokenType);
        
        return builder.toString();
    }
}
