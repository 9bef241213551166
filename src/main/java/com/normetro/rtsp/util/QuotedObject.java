package com.normetro.rtsp.util;

import com.normetro.rtsp.address.URI;
import com.normetro.rtsp.address.URIImpl;

import java.text.ParseException;

/**
 * Class that handles quoted objects.
 *
 */
public class QuotedObject {
    /*
     * Value of quoted object
     */
    private Object m_value;

    /**
     * Constructor.
     * @param v Value of object
     */
    public QuotedObject(Object v) {
        m_value = v;
    }

    /**
     * Compare 2 objects.
     * @param obj Object to compare
     * @return True if equal, false otherwise
     */
    public boolean equals(Object obj) {
        // Classes must match exactly; a subclass is never equal.
        if (obj == null || false == obj.getClass().equals(this.getClass()))
            return false;
        QuotedObject quotedObj = (QuotedObject) obj;
        return quotedObj.m_value.equals(m_value);
    }

    /**
     * Equal objects, holding equal values, hash alike.
     */
    public int hashCode() {
        return m_value == null ? 0 : m_value.hashCode();
    }

    /**
     * Get the value as a boolean.
     * @return Value
     */
    public boolean getAsBoolean() {
        if (m_value instanceof Boolean) {
            return ((Boolean)m_value).booleanValue();
        }
        if (m_value instanceof String) {
            // Any string other than "true", in any case, gives false.
            return ((String) m_value).equalsIgnoreCase("true");
        }
        return false;
    }
    
    /**
     * Get the value as a float.
     * @return Value
     */
    public float getAsFloat() {
        if (m_value instanceof Float) {
            return ((Float)m_value).floatValue();
        }
        if (m_value instanceof String) {
            // A non-numeric string throws NumberFormatException.
            return Float.parseFloat((String) m_value);
        }
        // Other types give -1, which cannot be told apart from a stored -1.
        return -1;
    }

    /**
     * Get the value as a hex int.
     * @return Int
     */
    public int getAsHexInt() throws NumberFormatException {
        if (m_value instanceof Integer) {
            return ((Integer)m_value).intValue();
        }
        if (m_value instanceof String) {
            // Only strings are read as hex, e.g. "1F" gives 31; an Integer value is returned
            // unchanged.
            return Integer.parseInt((String)m_value, 16);
        }
        return -1;
    }
    
    /**
     * Get the value as an int.
     * @return Int
     */
    public int getAsInt() throws NumberFormatException {
        if (m_value instanceof Integer) {
            return ((Integer)m_value).intValue();
        }
        if (m_value instanceof String) {
            return Integer.parseInt((String)m_value);
        }
        return -1;
    }

    /**
     * Get the value as a long.
     * @return Value
     */
    public long getAsLong() {
        if (m_value instanceof Long) {
            return ((Long)m_value).longValue();
        }
        if (m_value instanceof String) {
            // An Integer value is not a Long, so new QuotedObject(5).getAsLong() returns -1.
            return Long.parseLong((String) m_value);
        }
        return -1;
    }

    /**
     * Get the value as a string.
     * @return String
     */
    public String getAsString() {
        if (m_value instanceof String) {
            return (String) m_value;
        } else {
            // Non-string values give null, even when their toString would be usable.
            return null;
        }
    }

    /**
     * Get the value as a URI.
     * @return URI
     */
    public URI getAsURI() throws ParseException {
        if (m_value instanceof URI) {
            return (URI)m_value;
        }
        if (m_value instanceof String) {
            String uriString = (String)m_value;
            // The string is parsed again on each call, and each call builds a new URIImpl.
            return new URIImpl(uriString);
        }
        return null;
    }

    /**
     * Get the value of this quoted object.
     * @return Value
     */
    public Object getValue() {
        return m_value;
    }

    /**
     * Convert object to a string.
     * @return String
     */
    public String toString() {
        // Inner quotes are not escaped; a value abc encodes as "abc" with the quotes.
        return "\"" + m_value.toString() + "\"";
    }
}
