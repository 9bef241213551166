package com.normetro.rtsp.address;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Class to represent a host, given either as a hostname or as an IP
 * address. The IP address of a hostname is resolved on demand and
 * kept in the Host object.
 * <p>
 * The class checks if the host address is specified as IPv6 address
 * format (HEXDIG:HEXDIG..:HEXDIG), or decimal address format
 * (D.D.D.D), otherwise the value is taken as a hostname.
 */
public class Host
  implements Cloneable
{

  /** hostname */
  protected static final int HOSTNAME = 1;
  /** dotted decimal address format IPv4 */
  protected static final int IPV4ADDRESS = 2;
  /** hex address format IPv6 */
  protected static final int IPV6ADDRESS = 3;

  /** address type, to hold the valid string */
  private int m_addressType;
  /**
   * Cached result of resolving m_hostName. Every constructor and setHostname reset it to null, so
   * the next lookup resolves the current name.
   */
  private InetAddress m_inetAddress;
  /** host name */
  private String m_hostName;


  /**
   * Constructor.
   * <p>
   */
  public Host() {
    // An empty Host: getIPAddress and getInetAddress return null while m_hostName is null.
    m_addressType = HOSTNAME;
    m_inetAddress = null;
    m_hostName = null;
  }

  /**
   * Constructor.
   * <p>
   * @param   hostName   String representing the host value.
   */
  public Host(String hostName)
    throws IllegalArgumentException
  {

    /* The host name is required */
    if (hostName == null)
      throw new IllegalArgumentException("Host::Host: null host name");
    // setHostname trims and lowercases the name, then sets the address type from its format.
    setHostname(hostName);
  }

  /**
   * Constructor.
   * <p>
   * @param   hostName      String representing the host name.
   * @param   addressType   int representing the address type.
   */
  public Host(String hostName, int addressType) {

    /* No conversion to IPaddress */
    m_inetAddress = null;

    // The type is taken as given, without checking the string's format, so a caller can mark any
    // value as an IP address.
    m_addressType = addressType;
    // Normalized the same way as setHostname, so equals compares the two kinds of Host
    // consistently.
    m_hostName = hostName.trim().toLowerCase();
  }



  /*
   * Check if the address string is in decimal address format
   * (D.D.D.D).
   *
   * @return  true if the string has a decimal address format.
   * @param   ipv4Address   String representing the host name or address.
   */
  private boolean isIPv4Address(String ipv4Address) {

    String octet;
    int i;
    boolean match;
    int dots = 0;

    match = false;
    if (ipv4Address != null) {

      String hostname = ipv4Address;

      /* Check each octet */
      octet = new String();
      // The end of the address closes the last octet as a dot would.
      for (i = 0; i <= hostname.length(); i++) {

        /* More than three field delimiters are not allowed */
        if (dots > 3)
          return false;

        /* End of the octet */
        if (i == hostname.length() || hostname.charAt(i) == '.') {

          /* Convert the octet to integer */
          try {

            // parseInt rejects an empty or non-numeric octet, so "10..0.1" or "a.b.c.d" returns
            // false and the value is treated as a hostname.
            int value = Integer.parseInt(octet);

            /* Octet value should be 0 to 255 */
            if ((value < 0) || (value > 255))
              return false;

            /* Skip to the next octet */
            dots++;
            octet = "";

          } catch(NumberFormatException ne) {

            /* Invalid octet */
            return match;
          }

        } else {

          /* It is a character of the current octet */
          octet = octet + hostname.charAt(i);
        }
      }

      /* Only three field delimiters (and the end) are accepted */
      match = (dots == 4);
    }
    return match;
  }

  /*
   * Check if the address string is in hexadecimal address format
   * (HEXDIG:HEXDIG..:HEXDIG).
   *
   * @return  true if the string has an hexadecimal address format.
   * @param   ipv6Address   String representing the host name or address.
   */
  private boolean isIPv6Address( String ipv6Address ) {

    // Any ':' marks IPv6, which includes bracketed references such as "[::1]".
    return (ipv6Address != null && ipv6Address.indexOf( ':' ) != -1);
  }

  /*
   * Check if the address string is in IPv6 reference format
   * ([HEXDIG:HEXDIG..:HEXDIG]).
   *
   * @return  true if the string has an IPv6 reference format.
   * @param   reference   String representing the host name or address.
   */
  private boolean isIPv6Reference(String reference) {

    // Expects a non-empty string. Callers only reach this with an IPv6 value, which always holds a
    // ':'.
    return (reference.charAt( 0 ) == '[' &&
            reference.charAt( reference.length()-1 ) == ']');
  }

  /*
   * Clone the Host object.
   *
   * @return  a new instance of the same object.
   */
  public Object clone() {
    Host cloned;

    /* clone the object */
    try {

      // Field-by-field copy. The clone shares the name string and any cached InetAddress.
      cloned = (Host)super.clone();

    } catch(CloneNotSupportedException ce) {

      // Host implements Cloneable, so super.clone is not expected to throw.
      throw new Error("Cannot clone Host object");
    }

    return cloned;
  }

  /*
   * Return true if the hostname matches between the two objects.
   *
   * @return  true if the two hostnames are equal.
   * @param   obj   object to compare.
   */
  public boolean equals(Object obj) {

    boolean match = false;
    // Only the normalized names are compared. The address type and the cached address are ignored.
    if (obj == null || this.getClass() != obj.getClass())
      return match;

    /* Compare the hostnames */
    match = (m_hostName == null ? ((Host)obj).m_hostName == null : m_hostName.equals(((Host)obj).m_hostName));
    return match;
  }

  /*
   * @return  a hash code alike for equal hostnames.
   */
  public int hashCode() {

    return (m_hostName == null ? 0 : m_hostName.hashCode());
  }

  /*
   * @return  the hostname for this address record.
   */
  public String getHostname() {

    return m_hostName;
  }

  /*
   * @return  the ip address of the host for this address record.
   * @throws UnknownHostException if the address cannot be resolved.
   */
  public String getIPAddress() throws UnknownHostException {

    String ipAddress;
    // IP literal types return the stored text without a lookup. Only the HOSTNAME type goes
    // through InetAddress.
    if (m_hostName == null) {

      /* The empty host case */
      ipAddress = null;
    } else if (m_addressType == HOSTNAME) {

      /* We need to get the IPAddress of the InetAddress class */
      if (m_inetAddress == null)
        m_inetAddress = InetAddress.getByName(m_hostName);
      // If getByName throws, the cache stays null and the next call retries the lookup.
      ipAddress = m_inetAddress.getHostAddress();
    } else {

      /* The hostname is already an IP address */
      ipAddress = m_hostName;
    }
    return ipAddress;
  }

  /*
   * @return  the InetAddress for this address record.
   */
  public InetAddress getInetAddress()
    throws UnknownHostException
  {

    InetAddress ipAddress;
    if (m_hostName == null) {

      /* The empty host */
      ipAddress = null;
    } else if (m_inetAddress != null) {

      /* Return the already assigned InetAddress */
      ipAddress = m_inetAddress;
    } else {

      /* We need to create the InetAddress */
      m_inetAddress = InetAddress.getByName(m_hostName);
      // Unlike getIPAddress, this path resolves IP literals too. InetAddress.getByName parses a
      // literal without a name lookup.
      ipAddress = m_inetAddress;
    }
    return ipAddress;
  }

  /*
   * @return  true if the address field is set to a hostname.
   */
  public boolean isHostname() {

    return (m_addressType == HOSTNAME);
  }

  /*
   * @return  true if the address field is set to an IP address.
   */
  public boolean isIPAddress() {

    return (m_addressType != HOSTNAME);
  }

  /*
   * Set the hostname for this address record.
   *
   * @param   hostname   the new address.
   */
  public void setHostname(String hostname) {

    /* No conversion */
    m_inetAddress = null;

    /* The original hostname */
    if (hostname != null) {
      m_hostName = hostname.trim().toLowerCase();

      // The IPv6 test runs first, so a value containing ':' is never checked as IPv4.
      if (isIPv6Address(m_hostName)) {

        /* IPv6 address? */
        m_addressType = IPV6ADDRESS;
      } else if (isIPv4Address(m_hostName)) {

        /* IPv4 address? */
        m_addressType = IPV4ADDRESS;
      } else {

        /* It is an hostname */
        m_addressType = HOSTNAME;
      }
    } else {

      /* Empty address */
      m_hostName = null;
      m_addressType = HOSTNAME;
    }
  }

  public String toString() {

    String hostname;
    // IPv6 literals are bracketed so that a following ":port" stays unambiguous. Example: "::1"
    // prints as "[::1]", while "[::1]" is left unchanged.
    if ((m_addressType == IPV6ADDRESS) &&
        !isIPv6Reference(m_hostName))
      hostname = "[" + m_hostName + "]";
    else
      hostname = m_hostName;
    return hostname;
  }
}
