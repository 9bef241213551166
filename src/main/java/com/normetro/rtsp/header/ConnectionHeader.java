package com.normetro.rtsp.header;

/**
* Connection header.
* <p>
* The format is something like "Connection: keep-alive"
* </p>
*/
public interface ConnectionHeader
  extends Header
{
	
	/** The Connection header tag name. */
	public final static String NAME = "Connection";

  /**
  * get the connection token.
  *
  * @return the connection token.
  */
  public String getToken();

  /**
  * Sets the connection token.
  *
  * @param token the new token.
  */
  public void setToken(String token);
}
