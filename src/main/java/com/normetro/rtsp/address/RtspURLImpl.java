/*
 * Holds an RTSP URL as a scheme, one HostPort made in the constructor and an optional path, and
 * joins them in encode, which toString returns. setScheme and setSecure keep the scheme and the
 * secure flag in step, while the host and port setters write into that HostPort.
 */
package com.normetro.rtsp.address;

import java.text.ParseException;

/**
 * An RTSP URL (rtsp, rtspu or rtsps scheme).
 */
public class RtspURLImpl extends URIImpl implements RtspURL
{
  private static final String RTSP = "rtsp";
  private static final String RTSPU = "rtspu";
  private static final String RTSPS = "rtsps";

  /** secure */
  private boolean m_bSecure;
  /**
   * getScheme and encode read this field, not the superclass field of the same name.
   */
  private String m_scheme;

  /** A HostPort */
  private HostPort m_hostPort;

  /** a relative path */
  private String m_path;

  /**
   * Constructor.
   */
  public RtspURLImpl() {
    m_bSecure = false;
    m_scheme = RTSP;
    m_hostPort = new HostPort();
    m_path = null;
  }

  /**
   * Clone the object.
   *
   * @return a clone of this instance.
   */
  public Object clone()
  {
    // super.clone shares the HostPort, so it is copied here to keep the clone's host and port
    // separate.
    RtspURLImpl clone = (RtspURLImpl)super.clone();
    if (m_hostPort != null)
      clone.m_hostPort = (HostPort)m_hostPort.clone();
    return clone;
  }

  /**
   * Layout is scheme, "://", host:port, then the path. Example: rtsp, host "media", port 554, path
   * "/a" gives "rtsp://media:554/a".
   */
  public String encode()
  {
    StringBuilder sb = new StringBuilder();
    sb.append(m_scheme);
    sb.append("://");
    sb.append(m_hostPort.toString());
    if (m_path != null)
      sb.append(m_path);

    return sb.toString();
  }

  public String getHost()
  {
    return m_hostPort.getHost().toString();
  }

  public HostPort getHostPort()
  {
    return m_hostPort;
  }

  public String getPath()
  {
    return m_path;
  }

  public int getPort()
  {
    return m_hostPort.getPort();
  }

  public String getScheme()
  {
    return m_scheme;
  }

  public boolean isRtspURL()
  {
    return true;
  }

  public boolean isSecure()
  {
    return m_bSecure;
  }

  public void removePort()
  {
    m_hostPort.removePort();
  }

  public void setHost(String host)
    throws ParseException
  {
    m_hostPort.setHost(new Host(host));
  }

  public void setHostPort(HostPort hostPort)
    throws ParseException
  {
    // Copies into the existing HostPort, but the Host object itself stays shared with the
    // argument.
    m_hostPort.setHost(hostPort.getHost());
    m_hostPort.setPort(hostPort.getPort());
  }

  public void setPath(String path)
  {
    m_path = path;
  }

  public void setPort(int port)
  {
    m_hostPort.setPort(port);
  }

  public void setScheme(String scheme)
    throws ParseException
  {
    // Matching is case-sensitive, so "RTSP" fails with a ParseException at offset 0.
    if (scheme.equals(RTSP)) {
      m_bSecure = false;
      m_scheme = RTSP;
    } else if (scheme.equals(RTSPU)) {
      m_bSecure = false;
      m_scheme = RTSPU;
    } else if (scheme.equals(RTSPS)) {
      m_bSecure = true;
      m_scheme = RTSPS;
    } else
      throw new ParseException("Unsupported scheme: " + scheme, 0);
  }

  public void setSecure(boolean bSecure)
  {
    m_bSecure = bSecure;
    // Turning the flag off only maps rtsps back to rtsp; rtspu stays as it is.
    if (bSecure)
      m_scheme = RTSPS;
    else if (RTSPS.equals(m_scheme))
      m_scheme = RTSP;
  }

  /**
   * Encode the URL as a string.
   *
   * @return the URL as a string.
   */
  public String toString()
  {
    return encode();
  }
}
