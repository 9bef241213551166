package com.normetro.http.util;

import com.normetro.http.address.URI;
import com.normetro.http.address.URIImpl;

import java.text.ParseException;

/**
 * A class to hold an object together with some extra information about the needs
 * to be quoted in encoding it.
 * 
 */
public class QuotedObject {

	/** The object to be quoted */
	private Object m_value;

	/**
	 * Constructor: Take an object or string we want to quote.
	 * 
	 * @param value
	 */
	public QuotedObject(Object value) {
		// The value is held as given. Quotes are added only by toString.
		m_value = value;
	}

	/**
	 * Defines equality of this object to another object.
	 * 
	 * @param other
	 * @return
	 */
	public boolean equals(Object other) {
		// Equality delegates to the wrapped value, so two wrappers of equal strings are equal. The
		// classes must match exactly.
		if (other == null || !other.getClass().equals(getClass()))
			return false;
		QuotedObject that = (QuotedObject) other;

		return that.m_value.equals(this.m_value);

	}

	/**
	 * Equal objects, holding equal values, hash alike.
	 */
	public int hashCode() {
		return this.m_value == null ? 0 : this.m_value.hashCode();
	}

	/**
	 * Convert this object (or the object inside the quotes) to a boolean value.
	 * 
	 * @return
	 */
	public boolean getAsBoolean() {
		if (this.m_value instanceof Boolean)
			return ((Boolean) this.m_value).booleanValue();
		else if (this.m_value instanceof String) {
			// Only "true" in any letter case gives true. Other strings, and values that are
			// neither Boolean nor String, give false.
			return ((String) this.m_value).equalsIgnoreCase("true");
		} else
			return false;
	}

	/**
	 * Convert this object (or the object inside the quotes) to a float value.
	 * 
	 * @return
	 */
	public float getAsFloat() {
		// Returns -1 when the value is neither a Float nor a String. A string that is not a float
		// makes parseFloat throw NumberFormatException.
		float retvalue = -1;
		if (this.m_value instanceof Float)
			retvalue = ((Float) this.m_value).floatValue();
		else if (this.m_value instanceof String) {
			retvalue = Float.parseFloat((String) this.m_value);

		}
		return retvalue;
	}

	/**
	 * Convert this object (or the object inside the quotes) to an hex int
	 * value.
	 * 
	 * @return
	 */
	public int getAsHexInt() throws NumberFormatException {

		int retvalue = -1;
		// An Integer is returned as it is and not read as hex. A String "ff" gives 255.
		if (this.m_value instanceof Integer)
			retvalue = ((Integer) this.m_value).intValue();
		else if (this.m_value instanceof String) {
			// Throws a NumberFormatException if the string does not hold a
			// hex int value.
			retvalue = Integer.parseInt((String) this.m_value, 16);

		}

		return retvalue;

	}

	/**
	 * Convert this object (or the object inside the quotes) to an int value.
	 * 
	 * @return
	 * @throws NumberFormatException
	 */
	public int getAsInt() throws NumberFormatException {

		// Only Integer and String are converted, so, for example, a Long value gives -1 rather
		// than its number.
		int retvalue = -1;
		if (this.m_value instanceof Integer)
			retvalue = ((Integer) this.m_value).intValue();
		else if (this.m_value instanceof String) {
			// Throws a NumberFormatException if the string does not hold an
			// int value.
			retvalue = Integer.parseInt((String) this.m_value);

		}

		return retvalue;
	}

	/**
	 * Convert this object (or the object inside the quotes) to a long value.
	 * 
	 * @return
	 */
	public long getAsLong() {

		// Only Long and String are converted, so an Integer value gives -1.
		long retvalue = -1;
		if (this.m_value instanceof Long)
			retvalue = ((Long) this.m_value).longValue();
		else if (this.m_value instanceof String) {
			// Throws a NumberFormatException if the string does not hold a
			// long value.
			retvalue = Long.parseLong((String) this.m_value);

		}

		return retvalue;

	}

	/**
	 * Convert this object (or the object inside the quotes) to a string value.
	 * 
	 * @return
	 */
	public String getAsString() {
		// Non-String values give null even though they have a string form.
		if (this.m_value instanceof String)
			return (String) this.m_value;
		else
			return null;
	}

	/**
	 * Convert this object (or the object inside the quotes) to a URI value.
	 * 
	 * @return URI of the quoted string or null if not good.
	 * @throws ParseException
	 */
	public URI getAsURI() throws ParseException {

		if (this.m_value instanceof URI)
			return (URI) m_value;
		else if (this.m_value instanceof String) {
			// The string is parsed again on every call, and a malformed one throws ParseException.
			return new URIImpl((String) m_value);
		} else
			return null;
	}

	/**
	 * Get the wrapped object.
	 * 
	 * @return The object that is being quoted.
	 */
	public Object getValue() {
		return this.m_value;
	}

	/**
	 * Convert to a string for display.
	 * 
	 * @return
	 */
	public String toString() {
		// The wrapped value abc prints as "abc", with the quotes included.
		return "\"" + m_value.toString() + "\"";

	}

}
