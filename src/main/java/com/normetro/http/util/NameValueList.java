package com.normetro.http.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Holds a list of string-value pairs. The value in each name-value pairs can
 * represent any Java object, including a String.
 */

public class NameValueList implements Cloneable {

	/**
	 * hdrParams in URI - known as headers inside of HTTP.
	 */
	public static final String HEADER_PARAMS = "hdrParams";

	/** List that holds the name-value pairs */
	private Map<String, Object> m_map;

	/**
	 * The separator to use while encoding. should be ";" or ">" or "&" or null.
	 */
	private String m_separator;

	/**
	 * Creates a new, empty NameValueList
	 */
	public NameValueList(String name, String separt) {
		// The name argument is not stored. The separator goes between pairs in encode(); for
		// example ";" gives "a=1;b".
		m_separator = separt;
		// A HashMap keeps no order, so encode() may emit pairs in any order. equals() does not
		// depend on order.
		m_map = new HashMap<String, Object>();

	}

	/**
	 * Clones the NameValueList. The map is copied into a new HashMap so the
	 * clone does not share it; the values themselves are shared.
	 */
	public Object clone() {
		try {
			NameValueList retval = (NameValueList) super.clone();
			// super.clone() copies only the map reference, so the clone needs its own map before
			// it is filled.
			retval.m_map = new HashMap<String, Object>();
			Iterator<String> it = m_map.keySet().iterator();
			while (it.hasNext()) {
				String key = it.next();
				retval.m_map.put(key, m_map.get(key));
			}
			return retval;
		} catch (CloneNotSupportedException e) {
			throw new Error("Cannot clone NameValueList");
		}
	}

	/**
	 * Encode the contents of string value pairs.
	 * 
	 * @return String representing the contents of this name-value string
	 *         buffer.
	 */
	public String encode() {
		String retval;
		if (m_map.isEmpty())
			retval = "";
		else {
			boolean firstTime = true;
			StringBuilder buffer = new StringBuilder();
			Iterator<Map.Entry<String, Object>> it = m_map.entrySet().iterator();
			while (it.hasNext()) {
				if (!firstTime) {
					buffer.append(m_separator);
				} else
					firstTime = false;
				Map.Entry<String, Object> entry = it.next();
				String key = entry.getKey();
				buffer.append(key);
				Object value = entry.getValue();
				// A value whose string form is empty is written as the bare name; for example
				// {secure=""} encodes as "secure".
				String valueString = value.toString();
				if (valueString.length() != 0)
					buffer.append("=").append(valueString);
			}
			retval = buffer.toString();
		}
		return retval;
	}

	/**
	 * Compare two list of name-value pairs for equality.
	 * 
	 * @param otherObject
	 *            other object (name->value list) t compare with.
	 */
	public boolean equals(Object otherObject) {
		// The classes must match exactly, so a subclass instance never equals a base instance. The
		// separator is not compared.
		if (otherObject == null || !otherObject.getClass().equals(this.getClass())) {
			return false;
		}
		NameValueList that = (NameValueList) otherObject;

		if (this.m_map.size() != that.m_map.size())
			return false;

		Iterator<Map.Entry<String, Object>> it = this.m_map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			if (false == that.m_map.containsKey(entry.getKey())) {
				return false;
			}
			// Each value is compared using the equals method of the other list's value.
			if (false == that.m_map.get(entry.getKey()).equals(this.m_map.get(entry.getKey())))
				return false;
		}
		return true;
	}

	/**
	 * Equal lists, holding equal pairs, hash alike.
	 */
	public int hashCode() {
		return this.m_map.hashCode();
	}

	/**
	 * Return an iterator over the names in the container.
	 * 
	 * @return a list iterator with the list of names.
	 */
	public Iterator<String> getNames() {
		// Names come back lower-cased, whatever case they were set in.
		return m_map.keySet().iterator();
	}

	/**
	 * Get a value given its name.
	 * 
	 * @param name
	 *            The name for which the value is fetched.
	 * @return The value object corresponding to the name string.
	 */
	public Object getValue(String name) {
		Object retval = null;
		// The name is lower-cased to match setValue, so "Charset" finds "charset".
		if (m_map.containsKey(name.toLowerCase()))
			retval = m_map.get(name.toLowerCase());
		return retval;
	}

	/**
	 * Get the value as a string.
	 * 
	 * @param name
	 *            The name for the desired named value.
	 * @return The value corresponding to the named param.
	 */
	public String getValueAsString(String name) {
		Object retval = null;
		if (false == m_map.containsKey(name.toLowerCase()))
			retval = null;
		else {
			retval = m_map.get(name.toLowerCase());
		}

		// Non-string values are returned through toString, so an Integer 5 gives "5". An absent
		// name gives null.
		return retval == null ? null : retval.toString();
	}

	/**
	 * Look for a name in the string.
	 * 
	 * @param name
	 *            The name to look for.
	 * @return True if the name is in the list and false otherwise.
	 */
	public boolean hasName(String name) {
		return m_map.containsKey(name.toLowerCase());
	}

	/**
	 * Return true if the container is empty.
	 * 
	 */
	public boolean isEmpty() {
		return m_map.isEmpty();
	}

	/**
	 * Get rid of a dname value pair given its name.
	 * 
	 * @param name
	 *            Name of the value to get rid of.
	 */
	public void removeName(String name) {

		if (m_map.containsKey(name.toLowerCase()))
			m_map.remove(name.toLowerCase());
	}

	/**
	 * Set a name-value pair in the container.
	 * 
	 * @param name
	 *            Name in the name-value pair.
	 * @param value
	 *            Value in the name-value pair.
	 * 
	 */
	public void setValue(String name, Object value) {
		// Setting a name in any case overwrites the earlier value; for example setValue("Q", ...)
		// replaces "q".
		m_map.put(name.toLowerCase(), value);
	}

	/**
	 * Get a string encoded version of this object.
	 * 
	 * @return a string encoded version of this object.
	 */
	public String toString() {
		return encode();
	}

}
