package com.normetro.rtsp.header;

/**
* Authorization header, carrying the credentials of the client.
*/
public interface AuthorizationHeader
  extends Header
{
	
	/** The Authorization header tag name. */
	public final static String NAME = "Authorization";

  /**
  * Returns the authorization value.
  *
  * @return a String containing the authorization.
  */
  public String getAuthorization();

  /**
  * Sets Authorization scheme and credentials.
  *
  * @param scheme Authorization scheme
  * @param credentials Authorization credentials
  */
  public void setAuthorization(String scheme, String credentials)
          throws IllegalArgumentException;

}
