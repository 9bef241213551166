package com.normetro.mimemessage.util;

/**
 * This class contains an object that is encoded with quotes. The 'toString()' method
 * always returns the string representation of the object surrounded by double quotes.
 */
public class QuotedObject {
    private Object m_value;

    /**
     * Create a quoted object.
     *
     * @param value Object to hold and quote.
     */
    public QuotedObject( Object value ) {
        m_value = value;
    }

    /**
     * Compare another quoted object against this object.
     *
     * @param obj Object to compare against.
     * @return Returns 'true' if the two objects are equal.
     */
    public boolean equals( Object obj ) {
        if ( obj == null || false == obj.getClass().equals( getClass() ) ) {
            return false;
        }

        // A null held value throws a NullPointerException here.
        return ((QuotedObject) obj).m_value.equals( m_value );
    }

    /**
     * Equal objects, holding equal values, hash alike.
     */
    public int hashCode() {
        return m_value == null ? 0 : m_value.hashCode();
    }

    /**
     * Get the object as a 'boolean' type.
     *
     * @return Returns the object as a boolean.
     */
    public boolean getAsBoolean() {
        if ( m_value instanceof Boolean ) {
            return ((Boolean) m_value).booleanValue();
        }
        else if ( m_value instanceof String ) {
            // Any string other than "true", ignoring case, gives false, including "1" and "yes".
            return ((String) m_value).equalsIgnoreCase( "true" );
        }
        return false;
    }

    /**
     * Get the object as a 'float' type.
     *
     * @return Returns the object as a float. Returns -1 if data is not convertible.
     */
    public float getAsFloat() {
        if ( m_value instanceof Float ) {
            return ((Float) m_value).floatValue();
        }
        else if ( m_value instanceof String ) {
            // Malformed text throws a NumberFormatException. It is not mapped to -1.
            return Float.parseFloat( (String) m_value );
        }
        // A non-convertible type gives -1, which can't be told apart from a stored -1.
        return -1;
    }

    /**
     * Get the object as a hex integer type.
     *
     * @return Returns the object as an int using hex conversion. Returns -1 if data is not convertible.
     * @throws NumberFormatException Raised by Integer.parseInt if data is malformed.
     */
    public int getAsHexInt() throws NumberFormatException {
        // An Integer is returned as is, with no hex reinterpretation. For example, Integer 16
        // gives 16, but the string "10" also gives 16.
        if ( m_value instanceof Integer ) {
            return ((Integer) m_value).intValue();
        }
        else if ( m_value instanceof String ) {
            // Text such as "ff" gives 255. A "0x" prefix is not accepted and throws a
            // NumberFormatException.
            return Integer.parseInt( (String) m_value, 16 );
        }
        return -1;
    }

    /**
     * Get the object as an integer type.
     *
     * @return Returns the object as an int. Returns -1 if data is not convertible.
     * @throws NumberFormatException Raised by Integer.parseInt if data is malformed.
     */
    public int getAsInt() throws NumberFormatException {
        if ( m_value instanceof Integer ) {
            return ((Integer) m_value).intValue();
        }
        else if ( m_value instanceof String ) {
            return Integer.parseInt( (String) m_value );
        }
        return -1;
    }

    /**
     * Get the object as a 'long' type.
     *
     * @return Returns the object as an long. Returns -1 if data is not convertible.
     */
    public long getAsLong() {
        if ( m_value instanceof Long ) {
            return ((Long) m_value).longValue();
        }
        else if ( m_value instanceof String ) {
            // Malformed text throws a NumberFormatException, even though the method doesn't
            // declare it.
            return Long.parseLong( (String) m_value );
        }
        return -1;
    }

    /**
     * Get the object as a 'String' type.
     *
     * @return Returns the object as a string.
     */
    public String getAsString() {
        // No conversion is done: a non-String value gives null rather than its toString().
        if ( m_value instanceof String ) {
            return (String) m_value;
        }
        return null;
    }

    /**
     * Get the object.
     *
     * @return Return the object.
     */
    public Object getValue() {
        return m_value;
    }

    /**
     * Encode the string representation of the object with quotes.
     *
     * @return Returns the object converted to a string and surrounded by double quotes.
     */
    public String toString() {
        // Embedded double quotes are not escaped. A null value throws a NullPointerException.
        return "\"" + m_value.toString() + "\"";
    }
}
