package com.normetro.rtsp.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Generic wrapper around a mapping of name/value pairs.
 *
 */
public class NameValueList implements Cloneable {
    /*
     * Reserved parameter name.
     */
    public static final String HEADER_PARAMS = "hdrParams";

    /**
     * setValue lower-cases keys and every lookup lower-cases the name, so names are
     * case-insensitive: setValue("TTL", 5) then getValue("ttl") returns 5.
     */
    private Map<String, Object> m_map = new HashMap<String, Object>();
    private String m_separator;

    /**
     * Constructor.
     * @param name Name of list
     * @param separator Separator
     */
    public NameValueList(String name, String separator) {
        m_separator = separator;
    }

    /**
     * Create a copy of the object with its own map.
     * @return Clone of object
     */
    public Object clone() {
        try {
            NameValueList nvList = (NameValueList)super.clone();

            // A fresh map lets the clone add or remove names without touching this list; the
            // values themselves are shared.
            nvList.m_map = new HashMap<String, Object>();
            for (Map.Entry<String, Object> e : m_map.entrySet()) {
                nvList.m_map.put(e.getKey(), e.getValue());
            }

            return nvList;
        } catch(CloneNotSupportedException eCNS) {
            // Not reached in practice, since this class implements Cloneable.
            throw new Error("Cannot clone NameValueList");
        }
    }

    /**
     * Encode the wrapper into a string format.
     * @return Encoded string
     */
    public String encode() {
        String s = "";

        if (m_map.isEmpty()) {
            return s;
        }

        StringBuilder b = new StringBuilder();
        boolean firstTime = true;
        // Output follows HashMap order, not insertion order; with separator ";" and entries ttl=5
        // and mode="", the result is "ttl=5;mode" or "mode;ttl=5".
        for (Map.Entry<String, Object> e : m_map.entrySet()) {
            if (false == firstTime) b.append(m_separator);
            b.append(e.getKey());
            Object value = e.getValue();
            String v = value.toString();
            // An empty-string value writes the bare name with no '='.
            if (v.length() != 0) {
                b.append("=").append(v);
            }
            firstTime = false;
        }

        s = b.toString();
        return s;
    }

    /**
     * Compare 2 NameValueList objects.
     * @param obj Object to compare
     * @return True if equal,false otherwise
     */
    public boolean equals(Object obj) {
        boolean flag;

        // Classes must match exactly, so a subclass instance never equals a plain NameValueList.
        if (obj == null || false == obj.getClass().equals(this.getClass())) {
            flag = false;
        } else {
            NameValueList nvList = (NameValueList) obj;

            if (m_map.size() != nvList.m_map.size()) {
                flag = false;
            } else {
                flag = true;
                for (Map.Entry<String, Object> e : m_map.entrySet()) {
                    if (false == nvList.m_map.containsKey(e.getKey())) {
                        flag = false;
                        break;
                    }

                    // Values are compared with equals, not by identity.
                    if (false == nvList.m_map.get(e.getKey()).equals(m_map.get(e.getKey()))) {
                        flag = false;
                        break;
                    }
                }
            }
        }

        return flag;
    }

    /**
     * Equal lists, holding equal pairs, hash alike.
     */
    public int hashCode() {
        return m_map.hashCode();
    }

    /**
     * Get the names of the list.
     * @return Iterator
     */
    public Iterator<String> getNames() {
        // Names come back lower-cased, as stored.
        return m_map.keySet().iterator();
    }

    /**
     * Get the value of the parm name.
     * @param name Parm name
     * @return Value
     */
    public Object getValue(String name) {
        Object obj = null;
        if (m_map.containsKey(name.toLowerCase())) {
            obj = m_map.get(name.toLowerCase());
        }

        return obj;
    }

    /**
     * Get the value of the parm name.
     * @param name Parm name
     * @return Value
     */
    public String getValueAsString(String name) {
        String v = null;

        if (false == m_map.containsKey(name.toLowerCase())) {
            v = null;
        } else {
            Object obj = m_map.get(name.toLowerCase());
            // Non-string values are turned into text with toString.
            v = obj.toString();
        }

        return v;
    }

    /**
     * Check if there is a parm with the given name.
     * @param name Parm name to check
     * @return True if present,false otherwise
     */
    public boolean hasName(String name) {
        return m_map.containsKey(name.toLowerCase());
    }

    /**
     * Check if there are no values in the list.
     * @return True if empty,false otherwise
     */
    public boolean isEmpty() {
        return m_map.isEmpty();
    }

    /**
     * Remove the value from the list.
     * @param name Parm name to removed
     */
    public void removeName(String name) {
        if (m_map.containsKey(name.toLowerCase())) {
            m_map.remove(name.toLowerCase());
        }
    }

    /**
     * Set the name to a given value.
     * @param name Parm name
     * @param value Parm value
     */
    public void setValue(String name, Object value) {
        m_map.put(name.toLowerCase(), value);
    }

    /**
     * Convert to a string.
     * @return String
     */
    public String toString() {
        return encode();
    }
}
