package com.normetro.http.address;

/**
 * The base URI class. A URI can be a HTTP URL.
 */
public interface URI extends Cloneable
{
    /**
     * Clone the URI by making a deep copy of each of the elements of the URI.
     */
    public abstract Object clone();

    /**
     * Get the URI Scheme.
     */
    public abstract String getScheme();

    /**
     * Is this a HTTP URL
     */
    public abstract boolean isHttpURL();

    /**
     * Return the encoded string
     */
    public abstract String toString();
}
