package com.normetro.mimemessage.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains a list of name/value pairs. Used in other classes to encode this type of content.
 */
public class NameValueList implements Cloneable {
    /**
     * This constant is not used anywhere in this class.
     */
    public static final String HEADER_PARAMS = "hdrParams";
    private Map<String, Object> m_map;
    private String m_separator;

    /**
     * Create a list of name/value pairs.
     *
     * @param name      Name of the list (not stored).
     * @param separator Separator used when encoding list.
     */
    public NameValueList( String name, String separator ) {
        m_map = new HashMap<String, Object>();
        m_separator = separator;
    }

    /**
     * Create a copy of this list.
     *
     * @return Returns a copy of this list.
     */
    public Object clone() {
        try {
            NameValueList list = (NameValueList) super.clone();

            // super.clone() copies the field reference, so without a fresh map the copy and the
            // original would share one map. Values are not cloned, and both lists hold the same
            // value objects.
            list.m_map = new HashMap<String, Object>();
            for ( Map.Entry<String, Object> entry : m_map.entrySet() ) {
                list.m_map.put( entry.getKey(), entry.getValue() );
            }
            return list;
        }
        catch ( CloneNotSupportedException ex ) {
            // this should not occur
            throw new Error( "Cannot clone NameValueList" );
        }
    }

    /**
     * Create a string representing this list. The string will have the form:
     * <pre>"name1=value1&lt;separator&gt;name2=value2..."</pre>
     *
     * @return Returns an encoded representation of this list.
     */
    public String encode() {
        if ( m_map.isEmpty() ) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        boolean empty = true;
        // HashMap iteration order is unspecified, so the encoded order of pairs may differ from
        // insertion order and between runs.
        for ( Map.Entry<String, Object> entry : m_map.entrySet() ) {
            if ( empty == false ) {
                builder.append( m_separator );
            }
            builder.append( entry.getKey() );

            // A null value throws a NullPointerException here. An empty string encodes the bare
            // name with no '=', so "a" and "a=" can't be told apart.
            String value = entry.getValue().toString();
            if ( false == value.isEmpty() ) {
                builder.append( "=" );
                builder.append( value );
            }

            empty = false;
        }

        return builder.toString();
    }

    /**
     * Compare another list with this one.
     *
     * @param obj List to compare against.
     * @return Returns 'true' if the two lists are equal.
     */
    public boolean equals( Object obj ) {
        // Subclasses never compare equal to this class.
        if ( obj == null || false == obj.getClass().equals( getClass() ) ) {
            return false;
        }

        NameValueList list = (NameValueList) obj;
        if ( m_map.size() != list.m_map.size() ) {
            return false;
        }

        for ( Map.Entry<String, Object> entry : m_map.entrySet() ) {
            if ( false == list.m_map.containsKey( entry.getKey() ) ) {
                return false;
            }

            // A null stored value throws a NullPointerException here.
            if ( false == list.m_map.get( entry.getKey() ).equals( m_map.get( entry.getKey() ) ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * Equal lists, holding equal pairs, hash alike.
     */
    public int hashCode() {
        return m_map.hashCode();
    }

    /**
     * Get all the names in this list.
     *
     * @return Returns an iterator for all the names in the list.
     */
    public Iterator<String> getNames() {
        // Names come back in their stored lower-case form. Calling remove() on this iterator
        // deletes the entry from the list.
        return m_map.keySet().iterator();
    }

    /**
     * Get an object from this list given its name.
     *
     * @param name Name of object in the list.
     * @return Returns the desired object or 'null' if it does not exist.
     */
    public Object getValue( String name ) {
        // Lookups lower-case the name with the default locale, matching setValue. A null name
        // throws a NullPointerException.
        if ( m_map.containsKey( name.toLowerCase() ) ) {
            return m_map.get( name.toLowerCase() );
        }
        return null;
    }

    /**
     * Get a string object from this list given its name.
     *
     * @param name Name of object in the list.
     * @return Returns the desired string object or 'null' if it does not exist.
     */
    public String getValueAsString( String name ) {
        if ( false == m_map.containsKey( name.toLowerCase() ) ) {
            return null;
        }
        else {
            // A name stored with a null value throws a NullPointerException here.
            return m_map.get( name.toLowerCase() ).toString();
        }
    }

    /**
     * Determine if an object named 'name' is in the list.
     *
     * @param name Name of object in the list.
     * @return Returns 'true' if the named object is found, 'false' otherwise.
     */
    public boolean hasName( String name ) {
        return m_map.containsKey( name.toLowerCase() );
    }

    /**
     * Determine if the list is empty.
     *
     * @return Returns 'true' if empty, 'false' otherwise.
     */
    public boolean isEmpty() {
        return m_map.isEmpty();
    }

    /**
     * Remove an object from the list given its name.
     *
     * @param name Name of object to remove.
     */
    public void removeName( String name ) {
        if ( m_map.containsKey( name.toLowerCase() ) ) {
            m_map.remove( name.toLowerCase() );
        }
    }

    /**
     * Set an object in the list.
     *
     * @param name  Name to associate the object with.
     * @param value Object to store.
     */
    public void setValue( String name, Object value ) {
        // Names are case-insensitive: "Charset" and "charset" map to the same entry, and the later
        // value replaces the earlier one.
        m_map.put( name.toLowerCase(), value );
    }

    /**
     * Return an encoded representation of this list.
     *
     * @return Returns an encoded representation of this list.
     */
    public String toString() {
        return encode();
    }

}
