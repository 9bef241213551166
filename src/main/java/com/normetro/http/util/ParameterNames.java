package com.normetro.http.util;

/**
 * The names are lower case, which matches the lower-cased keys in NameValueList, so lookups with
 * these constants succeed.
 */
public interface ParameterNames {
    
    /** Character set name */
    public static final String CHARSET = "charset";
    
    /** Mode parameter */
    public static final String MODE = "mode";
    
    /** The q or qvalue parameter */
    public static final String Q = "q";
    
    /** The timeout parameter */
    public static final String TIMEOUT = "timeout";
    
    /** The TTL parameter */
    public static final String TTL = "ttl";
     
     /** url parameter */
    public static final String URL = "url";
 
}
