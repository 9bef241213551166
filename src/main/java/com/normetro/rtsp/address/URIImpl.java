package com.normetro.rtsp.address;

import java.text.ParseException;

/**
 * A generic URI.
 */
public class URIImpl implements URI, Cloneable
{

  /** The uri encoded as a string. */
  private String m_uri;
  /**
   * A subclass may hide this field with its own. RtspURLImpl does, so this one stays unset there.
   */
  protected String m_scheme;

  /**
   * Constructor.
   */
  protected URIImpl() {
  }

  /**
   * Create a new URI from a string. The scheme is the part
   * before the first ':', if any.
   *
   * @param uri the string representing the URI.
   * @exception ParseException if the uri string cannot be handled.
   */
  public URIImpl(String uri)
    throws ParseException
  {

    // A null uri makes indexOf throw, and the error is reported as a ParseException.
    try {
      m_uri = uri;
      int index = uri.indexOf(":");
      if (index != -1)
        m_scheme = uri.substring(0, index);
    } catch (Exception e) {
      throw new ParseException("URIImpl::URIImpl: Bad URI format", 0);
    }
  }

  /**
   * Clone the object.
   *
   * @return a clone of this instance.
   */
  public Object clone()
  {
    URIImpl clone;

    // Clone the object
    try {

      clone = (URIImpl)super.clone();

    } catch (CloneNotSupportedException ce) {

      throw new Error("URIImpl::clone: Cannot clone URIImpl");
    }
    return clone;
  }

  public String encode()
  {
    return m_uri;
  }

  public String getScheme()
  {
    return m_scheme;
  }

  public boolean isRtspURL()
  {
    return this instanceof RtspURLImpl;
  }

  /**
   * Encode the URI as a string.
   *
   * @return the URI as a string.
   */
  public String toString()
  {
    return m_uri;
  }
}
