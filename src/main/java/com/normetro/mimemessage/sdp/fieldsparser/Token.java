package com.normetro.mimemessage.sdp.fieldsparser;

/**
 * This class represents a lexical token.
 */
public class Token
{
    /**
     * Constructor.
     */
    public Token()
    {
    }

    /**
     * Constructor.
     *
     * @param p_tokenValue the token's lexical value.
     * @param p_tokenType the token's type (see <code>TokenTypes</code>).
     */
    public Token(String p_tokenValue, int p_tokenType)
    {
	// Tokens are plain value holders; the default constructor leaves the value null and the type
	// 0.
	m_tokenValue = p_tokenValue;
	m_tokenType = p_tokenType;
    }

    //
    // Instance Variables
    //
    protected String m_tokenValue;
    /**
     * Holds one of the TokenTypes codes.
     */
    protected int m_tokenType;

    /**
     * Get the token type.
     *
     * @return int the <code>TokenType</code>.
     */
    public int getTokenType()
    {
	return m_tokenType;
    }
    
    /**
     * Get the token String value.
     *
     * @return a <code>String</code> representation of the token.
     */
    public String getTokenValue()
    {
	return m_tokenValue;
    }
    
    /**
     * Return a string representation of this token object.
     *
     * @return the string representation of this token object.
     */
    public String toString()
    {
	return "tokenValue = " + m_tokenValue + "/tokenType = " + m_tokenType;
    }

}
