package com.normetro.http.header.impl;

import com.normetro.http.header.ConnectionHeader;

/**
 * A Connection header: its value is the connection token.
 */
public class ConnectionHeaderImpl extends ExtensionHeaderImpl implements ConnectionHeader {

    /**
     * Written as "Connection: " and the token, e.g. "Connection: close".
     */
    public ConnectionHeaderImpl(String token) {
        super(NAME, token);
    }
}
