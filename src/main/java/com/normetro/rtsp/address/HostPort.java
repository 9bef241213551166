package com.normetro.rtsp.address;

/**
 * Class to represent a hostname:port couple.
 */
public class HostPort
  implements Cloneable
{

  /** host field */
  private Host m_host;
  /** port, -1 means unspecified port */
  private int m_port;

  /**
   * Constructor.
   * <p>
   */
  public HostPort() {
    m_host = null;
    // -1 is the "no port" marker that hasPort, removePort and toString test for.
    m_port = -1;
  }

  /**
   * Constructor.
   * <p>
   * @param   hostName   String representing the host name.
   * @param   port      int representing the port number.
   */
  public HostPort(String hostName, int port) {

    // Host(String) throws IllegalArgumentException on a null name.
    m_host = new Host(hostName);
    m_port = port;
  }

  /*
   * Clone the HostPort object.
   *
   * @return  a new instance of the same object.
   */
  public Object clone() {

    HostPort host;

    /* Clone the object */
    try {
      host = (HostPort)super.clone();
      // Host is mutable through setHostname, so the clone gets its own copy.
      if (m_host != null)
        host.m_host = (Host)m_host.clone();

    } catch(CloneNotSupportedException ce) {

      throw new Error("HostPort::clone: Cannot clone HostPort object");
    }

    return host;
  }

  /*
   * Return true if the host and port match between the two objects.
   *
   * @return    true if the two host:port couples are equal.
   * @param     obj   object to compare.
   */
  public boolean equals(Object obj) {

    boolean match;
    if (obj == null || getClass() != obj.getClass()) {
      match = false;
    } else {

      /* Compare hosts and ports */
      HostPort host = (HostPort)obj;
      match = ((m_port == host.m_port) &&
               (m_host == null ? host.m_host == null : m_host.equals(host.m_host)));
    }
    return match;
  }

  /*
   * @return  a hash code alike for equal host:port couples.
   */
  public int hashCode() {

    return (m_host == null ? 0 : m_host.hashCode()) * 31 + m_port;
  }

  /*
   * @return  the Host class.
   */
  public Host getHost() {

    return m_host;
  }

  /*
   * @return  the port number.
   */
  public int getPort() {

    return m_port;
  }

  /*
   * @return   true if the host has specified a port.
   */
  public boolean hasPort() {

    return (m_port != -1);
  }

  /**
   * Remove the port number.
   */
  public void removePort() {

    m_port = -1;
  }

  /*
   * Set the host for this host:port couple.
   *
   * @param   host   the new Host object.
   */
  public void setHost(Host host) {

    // Stores the given object itself, so later changes to that Host show up here.
    m_host = host;
  }

  /*
   * Set the port for this host:port couple.
   *
   * @param   port   the new port number.
   */
  public void setPort(int port) {

    m_port = port;
  }

  /*
   * Encode the object as a string.
   *
   * @return  a host name, possibly followed by the port field.
   */
  public String toString() {

    String host;
    // With no host, the port is not printed either.
    if (m_host == null) {

      /* Not yet set */
      host = "";
    } else {

      /* Host name */
      StringBuilder sb;
      sb = new StringBuilder();
      sb.append(m_host.toString());

      /* Check port */
      if (m_port != -1) {

        sb.append(":");
        sb.append(m_port);
      }

      /* Return the created string */
      host = sb.toString();
    }
    return host;
  }
}
