package com.normetro.rtsp.util;

/**
 * Defined parameter names used in the various headers.
 */
public interface ParameterNames {
    // Charset
    public static final String CHARSET = "charset";

    // Client_port
    public static final String CLIENT_PORT = "client_port";

    // destination
    public static final String DESTINATION = "destination";

    // Interleaved
    public static final String INTERLEAVED = "interleaved";

    // layers
    public final static String LAYERS = "layers";

    // mode
    public final static String MODE = "mode";

    // port
    public final static String PORT = "port";

    // q
    public final static String Q = "q";

    // rtptime
    public final static String RTPTIME = "rtptime";
    
    // seq
    public final static String SEQ = "seq";

    // Server port
    public static final String SERVER_PORT = "server_port";

    // SSRC
    public static final String SSRC = "ssrc";

    // timeout
    public final static String TIMEOUT = "timeout";
    
    // ttl
    public final static String TTL = "ttl";
    
    // URL
    public final static String URL = "url";
}
