/*
 * Contract for an HTTP or HTTPS URL made of scheme, host, optional port and path, where the secure
 * flag and the scheme are set together and the port can be removed.
 */
package com.normetro.http.address;

import java.text.ParseException;

public interface HttpURL extends URI
{
    public abstract String getPath();

    public abstract String getHost();

    public abstract int getPort();

    public abstract boolean isSecure();

    public abstract void setSecure(boolean secure);

    public abstract void setHost(String host)
            throws ParseException;

    public abstract void setPort(int port);

    public abstract void removePort();

    public abstract void setPath(String path);

    public abstract String toString();
}
