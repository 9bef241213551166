package com.normetro.http.address;

/**
 * The HostPort object is used to represent a host and port. 
 *
 */

public class HostPort implements Cloneable
{

// Hostname holding place holder.
private Host m_host;

// port holding place holder.
private int m_port;

/** 
 * Constructor.
 */
public HostPort()
{
m_host = null;
// -1 means no port; hasPort, removePort and toString all rely on this marker.
m_port = -1;
} // HostPort()

/**
 * Constructor.
 * @param host is the host.
 * @param port is the host port.
 */
public HostPort(String host, int port)
{
// A null host throws IllegalArgumentException from Host.
m_host = new Host(host);
m_port = port;
} // HostPort()


/**
 * Create and return a copy of this object.
 * @return Deep clone of this Object.
 */
public Object clone()
{
HostPort retval;
try
{
    retval = (HostPort)super.clone();
    // Copies the Host too, so changing the clone's host does not affect this object.
    if ( this.m_host != null )
        retval.m_host = (Host) this.m_host.clone();
}
catch(CloneNotSupportedException ex)
{
    throw new Error("HostPort::clone: Cannot clone HostPort object");
}
return retval;
}

/**
 * Compare two HostPort objects for equality.
 */
public boolean equals(Object hostObject)
{
    boolean retval;

    if ( hostObject == null || this.getClass() != hostObject.getClass() )
        retval = false;
    else
    {
        HostPort hostPort = (HostPort) hostObject;
        retval = (hostPort.m_port == this.m_port) &&
                 (m_host == null ? hostPort.m_host == null : m_host.equals(hostPort.m_host));
    }
return retval;
}

/**
 * A hash code alike for equal HostPort objects.
 */
public int hashCode()
{
return (m_host == null ? 0 : m_host.hashCode()) * 31 + m_port;
}


/**
 * Return the host object.
 * @return the host object.
 */
public Host getHost()
{
    return m_host;
}
  
/**
 * Return the port for this host 
 * @return the port.
 */
public int getPort ()
{
    return m_port;
}

/**
 * Return true if the port is specified and false otherwise.
 *
 * @return true if the port is specified.
 */
public boolean hasPort()
{
    return m_port != -1;
}

/** 
 * Remove the port field of the Host Port object.
 */
public void removePort() {
    m_port = -1;
}
/**
 * Set the host field.
 * @param _host the host name object to set.
 */
public void setHost(Host _host)
{
    m_host = _host;
}
/**
 * Set the port field.
 * @param _port is the port to set.
 */
public void setPort(int _port)
{
    m_port = _port;
}

/**
 * Return the encoded hostport string.
 * @return host:port (as a String).
 */
public String toString()
{
    String hp;

    if( m_host == null )
        hp = "";
    else
    {
        StringBuilder hostPort = new StringBuilder();
        hostPort.append(m_host.toString());
        // Gives "host:port", or just "host" when no port is set.
        if (m_port != -1) 
        hostPort.append(":").append(m_port);
        hp = hostPort.toString();
    }

    return hp;
}

}
