package com.normetro.http.address;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 *  The Host object is used to represent a host/IP address.
 *  
 */

public class Host implements Cloneable
{
/**
 * Constant field for host name address type.
 */
protected static final int HOSTNAME = 1;

/**
 * Constant field for an IPv4 address.
 */
protected static final int IPV4ADDRESS = 2;

/**
 * Constant field for an IPv6 address.
 */
protected static final int IPV6ADDRESS = 3;

// The type of address host name, IPv4 or IPv6.
private int m_addressType;

// Inet Address structure corresponding to this host
private InetAddress m_inetAddress;

// Hold the host name or IP address in string format
private String m_hostName;

/**
 * Constructor.
 */
public Host()
{
m_addressType = HOSTNAME;
m_inetAddress = null;
m_hostName = null;
} // Host

/**
 * Create an instance of Host.
 *
 * @param _hostname must be either an IPV4/IPV6 address or a host name.
 */
public Host(String _hostname) throws IllegalArgumentException
{
    if (_hostname == null) 
    {
        throw new IllegalArgumentException
        ("Host::Host: null host name");
    }
    setHostname(_hostname);
}

/**
 * Create an instance of Host.
 *
 * @param _hostname must be either an IPV4/IPV6 address or a host name.
 * @param addressType is the type of the address.
 */
public Host(String _hostname, int addressType)
{
    m_inetAddress = null;
    m_addressType = addressType;
    // Unlike the one-argument constructor, the type is taken as given and not detected; a null
    // name throws here.
    m_hostName = _hostname.trim().toLowerCase();
}


/**
 * Return true if the host name is a dotted decimal IPv4 address.
 */
private boolean isIPv4Address(String hostname)
{
    if (hostname == null) return false;

    int index;
    int dotcount = 0;
    String compareString = new String();
    // The end of the name closes the last part as a dot would.
    for (index = 0; index <= hostname.length(); index++)
    {
        if (dotcount > 3)
            return false;
        if (index == hostname.length() || hostname.charAt(index) == '.')
        {
            try
            {
            int value;

                if ((value = Integer.parseInt(compareString)) < 0 ||
                   (value > 255))
                return false;
                dotcount++;
                compareString = "";
            }
            catch (NumberFormatException ex) { return false; }
        } // if
        else
            compareString += hostname.charAt(index);
    }

    return (dotcount == 4);
}

/**
 * Return true if the host name contains a colon, i.e. is an IPv6 address.
 */
private boolean isIPv6Address(String hostName)
{
    if (hostName == null) return false;

    // Any colon marks the name as IPv6, so this test must run before the IPv4 test.
    if (hostName.indexOf(':') != -1) return true;
    else return false;
}


/**
 * Return true if the host name is enclosed in square brackets.
 */
private boolean isIPv6Reference(String hostName)
{
    // Needs a non-empty name; an empty string would throw.
    return (hostName.charAt(0) == '[' && hostName.charAt(hostName.length()-1) == ']');
}

/**
 * Make a copy of this object.
 *
 * @return a copy of this object.
 */
public Object clone()
{
Host retval;
try
{
retval = ((Host) super.clone());
}
catch(CloneNotSupportedException ex)
{
// Cannot happen since the class implements Cloneable. The clone shares the cached InetAddress.
throw new Error("Cannot clone Host object");
}
return retval;
} // clone()

/**
 * Compare two Host objects for equality.
 */
public boolean equals(Object hostObject)
{
    boolean retval;

    if (hostObject == null || this.getClass() != hostObject.getClass())
    retval = false;
    else
    {
        Host host = (Host) hostObject;
        // Names are compared after setHostname lowercases and trims them, so case does not matter.
        retval = (m_hostName == null ? host.m_hostName == null : m_hostName.equals(host.m_hostName));
    }
return retval;
} // equals()

/**
 * A hash code alike for equal Host objects.
 */
public int hashCode()
{
return (m_hostName == null ? 0 : m_hostName.hashCode());
} // hashCode()


/**
 * Return the host name only.
 * @return host name without the port.
 */
public String getHostname()
{
    return m_hostName;
}



/**
 * Return the host as an IP address string.
 * If the host address type is hostname the name is resolved, which may
 * result in a blocking call to the DNS server.
 * If it is already an IP address it is returned as it is.
 *
 * @return IP address of the host.
 */
public String getIPAddress()
throws UnknownHostException
{
    String ipAddress;

    if (m_hostName == null)
    ipAddress = null;
    else if (m_addressType == HOSTNAME) 
    {
        // The lookup result is cached, so DNS is asked at most once until the name changes.
        if (m_inetAddress == null)
        m_inetAddress = InetAddress.getByName(m_hostName);

        ipAddress = m_inetAddress.getHostAddress();
    }
    else
    ipAddress = m_hostName;

    return ipAddress;
}


/**
 * Return the host as a InetAddress structure.
 * May block by interacting with the DNS server resolving the name. If the
 * address has already been resolved the cached value is returned.
 *
 * @return InetAddress for this host.
 */
public InetAddress getInetAddress()
throws UnknownHostException
{
InetAddress retval;

    if (m_hostName == null)
        retval = null;
    else if (m_inetAddress != null)
        retval = m_inetAddress;
    else
    {
        m_inetAddress = InetAddress.getByName(m_hostName);
        retval = m_inetAddress;
    }
    return retval;
} // getInetAddress()


/**
 * Return true if this is a regular DNS host name and not an
 * IPv4 or IPv6 address, else false.
 */
public boolean isHostname()
{
    return m_addressType == HOSTNAME;

}

/**
 * Return true if this an IP address (either v4 or v6) else false;
 */
public boolean isIPAddress()
{
    return m_addressType != HOSTNAME;
}

/**
 * Set the hostname.
 *
 * @param _hostName the host name or IP address.
 */
public void setHostname(String _hostName)
{
   // If the hostname is not null, make it lower case and trim the whitespace
   // characters at either end. Otherwise, set hostName to null.
   m_inetAddress = null;
   
   if ( _hostName != null )
   {
      m_hostName = _hostName.trim().toLowerCase();
      if ( this.isIPv6Address(m_hostName) )
         m_addressType = Host.IPV6ADDRESS;
      else if ( this.isIPv4Address(m_hostName) )
         m_addressType = Host.IPV4ADDRESS;
      else
         m_addressType = Host.HOSTNAME;
   } // if ( _hostName != null )
   else
      m_hostName = null;

} // setHostname()


/**
 * Return the stringized version of this host object.
 * @return my name as a string.
 */
public String toString()
{
String hostName;
    // Bare IPv6 addresses are bracketed so a following ":port" is unambiguous.
    if ((m_addressType == IPV6ADDRESS) && (!isIPv6Reference(m_hostName)))
    {
        hostName = "[" + m_hostName + "]";
    }
    else
        hostName = m_hostName;
    return hostName;
}
} // class Host
