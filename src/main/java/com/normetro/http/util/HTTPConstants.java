package com.normetro.http.util;

/**
 * Static constants for HTTP.
 */
public class HTTPConstants {
    
    /** HTTP version string */
	public static final String HTTP_VERSION_STRING_1_0 = "HTTP/1.0";
	/**
	 * Version tokens in the form HTTP/major.minor.
	 */
	public static final String HTTP_VERSION_STRING_1_1 = "HTTP/1.1";
	
   	/**
   	 * Upper-case transport names, matching TokenNames.TCP.
   	 */
   	public static final String TCP = "TCP";
	public static final String UDP = "UDP";

}
