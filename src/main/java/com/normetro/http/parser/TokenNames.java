package com.normetro.http.parser;

import com.normetro.http.util.ParameterNames;

/**
 * Scheme names are lower case, while transport and method names are upper case. Extends
 * ParameterNames, so implementers also see the parameter names.
 */
public interface TokenNames extends ParameterNames {


    /**
     * <pre>HTTP</pre>
     * The HTTP scheme.
     */
    public static final String HTTP = "http";

    /**
     * <pre>HTTPS</pre>
     * The HTTPS scheme.
     */
    public static final String HTTPS = "https";


    /**
     * <pre>TCP</pre>
     * The default TCP transport parameter
     */
    public static final String TCP = "TCP";

    /**
     * <pre>TLS</pre>
     * The default TLS transport parameter
     */
    public static final String TLS = "TLS";

    /**
     * <pre>POST</pre>
     * POST token.
     */
    public final static String POST = "POST";

    /**
     * <pre>GET</pre>
     * GET token.
     */
    public final static String GET = "GET";

}
