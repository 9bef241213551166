package com.normetro.mimemessage.entityheadersparser;

/**
 * Represents a token extracted from the lexical analyser. It has two
 * members, one for its "value" and one for its "type". Each token type has a
 * corresponding constant, found in TokenTypes.
 * 
 * The appropriate token "value" and "type" are derived by the lexer instance.
 * These can then be used by parsers to parse the receiver.
 * 
 * @see TokenTypes
 * @see Lexer
 */
public class Token {

    /**
     * Both fields stay null and 0 after the no-argument constructor; 0 equals TokenTypes.NULL.
     */
    protected String m_tokenValue;
    protected int m_tokenType;

    /**
     * Dummy Constructor.
     */
    public Token() {
    }

    /**
     * Creates a token of type tokenType with value tokenValue.
     * 
     * @param tokenValue
     *                the value of the token as returned by the lexer
     * @param tokenType
     *                the type of the token as returned by the lexer
     */
    public Token(String tokenValue, int tokenType) {
        // Value and type are stored as given, with no check that the type is one of the TokenTypes
        // constants.
        m_tokenValue = tokenValue;
        m_tokenType = tokenType;
    }

    /**
     * Returns the token's type, as an int.
     * 
     * @return the token's type, as an int
     * @see TokenTypes
     */
    public int getTokenType() {
        return m_tokenType;
    }

    /**
     * Returns the token's value, as a String.
     * 
     * @return the token's value, as a String
     */
    public String getTokenValue() {
        return m_tokenValue;
    }

    @Override
    public String toString() {
        // Debug output, e.g. "tokenValue = text/tokenType = 4095" for an ID token.
        return "tokenValue = " + m_tokenValue + "/tokenType = " + m_tokenType;
    }
}
