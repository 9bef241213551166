/*
 * Holds a URI as the raw string it was given and takes the scheme from the text before its first
 * colon.
 */
package com.normetro.http.address;

import java.text.ParseException;

public class URIImpl
        implements URI, Cloneable
{
    protected String m_scheme;
    private String m_uri;

    /**
     * Used by subclasses; it leaves the stored URI null, so encode and toString return null unless
     * overridden.
     */
    protected URIImpl()
    {
    }

    public URIImpl(String uri)
            throws ParseException
    {
        int index;
        try
        {
            this.m_uri = uri;
            // "mailto:a@b" gives scheme "mailto"; without a colon the scheme stays null.
            if ((index = uri.indexOf(":")) != -1)
                this.m_scheme = uri.substring(0, index);
        }
        catch (Exception e) {
            throw new ParseException("URIImpl::URIImpl: Bad URI format", 0);
        }
    }

    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new Error("URIImpl::clone: Cannot clone URIImpl");
        }
    }

    public String encode()
    {
        return this.m_uri;
    }

    public String getScheme()
    {
        return this.m_scheme;
    }

    public boolean isHttpURL()
    {
        return this instanceof HttpURLImpl;
    }

    public String toString()
    {
        return this.m_uri;
    }
}
