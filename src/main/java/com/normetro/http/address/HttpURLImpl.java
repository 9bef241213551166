package com.normetro.http.address;

import java.text.ParseException;

public class HttpURLImpl extends URIImpl
        implements HttpURL
{
    private static final String HTTP = "http";
    private static final String HTTPS = "https";
    private String m_path;
    private boolean m_bSecure;
    /**
     * Hides URIImpl's m_scheme, so getScheme and encode here read only this field.
     */
    private String m_scheme;
    private HostPort m_hostPort;

    public HttpURLImpl()
    {
        m_bSecure = false;
        m_scheme = "http";
        m_hostPort = new HostPort();
        m_path = null;
    }

    public Object clone()
    {
        // The superclass copy is shallow, so the HostPort is cloned separately, and its own clone
        // copies the Host too.
        HttpURLImpl httpURL = (HttpURLImpl)super.clone();
        if (this.m_hostPort != null) {
            httpURL.m_hostPort = ((HostPort)this.m_hostPort.clone());
        }
        return httpURL;
    }

    public String encode()
    {
        StringBuilder ret = new StringBuilder();
        ret.append(this.m_scheme);
        // Gives "http://" and then host:port, e.g. "http://example.com:80/x".
        ret.append("://").append(this.m_hostPort.toString());
        if (this.m_path != null) {
            ret.append(this.m_path);
        }
        return ret.toString();
    }

    public String getHost()
    {
        return this.m_hostPort.getHost().toString();
    }

    public HostPort getHostPort()
    {
        return this.m_hostPort;
    }

    public String getPath()
    {
        return this.m_path;
    }

    public int getPort()
    {
        return this.m_hostPort.getPort();
    }

    public String getScheme()
    {
        return this.m_scheme;
    }

    public boolean isHttpURL()
    {
        return true;
    }

    public boolean isSecure()
    {
        return this.m_bSecure;
    }

    public void removePort()
    {
        this.m_hostPort.removePort();
    }

    public void setHost(String host)
            throws ParseException
    {
        this.m_hostPort.setHost(new Host(host));
    }

    public void setHostPort(HostPort hostPort)
            throws ParseException
    {
        // Copies the port and the Host reference into the existing HostPort, so the given HostPort
        // is not kept but its Host object is shared.
        this.m_hostPort.setHost(hostPort.getHost());
        this.m_hostPort.setPort(hostPort.getPort());
    }

    public void setPath(String path)
    {
        this.m_path = path;
    }

    public void setPort(int p)
    {
        this.m_hostPort.setPort(p);
    }

    public void setScheme(String s)
            throws ParseException
    {
        // Matching is case-sensitive, so "HTTPS" or "ftp" end in a ParseException and leave scheme
        // and flag unchanged.
        if (s.equals("https")) {
            this.m_bSecure = true;
            this.m_scheme = "https";
        }
        else if (s.equals("http")) {
            this.m_bSecure = false;
            this.m_scheme = "http";
        }
        else {
            throw new ParseException("Unsupported scheme: " + s, 0);
        }
    }

    public void setSecure(boolean flag)
    {
        this.m_bSecure = flag;
        this.m_scheme = flag ? HTTPS : HTTP;
    }

    public String toString()
    {
        return encode();
    }
}
