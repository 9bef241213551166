/*
 * Gathers the header names as string constants; each value equals the NAME constant of the header
 * interface it names, such as CSeqHeader.NAME for CSEQ.
 */
package com.normetro.rtsp.header;

/**
* Names of the RTSP headers.
*/
public interface RTSPHeaderNames {
	public static final String ACCEPT = "Accept";
	public static final String ACCEPT_LANGUAGE = "Accept-Language";
	public static final String CONTENT_ENCODING = "Content-Encoding";
	public static final String CONTENT_LANGUAGE = "Content-Language";
	public static final String CONTENT_LENGTH = "Content-Length";
	public static final String CONTENT_TYPE = "Content-Type";
	/**
	 * Letter case is kept exactly as given, so a lookup using String.equals would not match "cseq"
	 * or "CSEQ".
	 */
	public static final String CSEQ = "CSeq";
	public static final String CONNECTION = "Connection";
	public static final String EXPIRES = "Expires";
  public static final String PROXY_REQUIRE = "Proxy-Require";
  public static final String PUBLIC = "Public";
  public static final String REQUIRE = "Require";
	public static final String RTP_INFO = "RTP-Info";
  public static final String SERVER = "Server";
  public static final String SESSION = "Session";
  public static final String TRANSPORT = "Transport";
  public static final String UNSUPPORTED = "Unsupported";
  public static final String USER_AGENT = "User-Agent";
}
