package com.normetro.rtsp.header;

/**
* Expires header.
*/
public interface ExpiresHeader
  extends Header
{
	
	/** The Expires header tag name. */
	public final static String NAME = "Expires";

  /**
  * get Expires.
  *
  * @return Expires header.
  */
  public int getExpires();

  /**
  * Sets Expires header.
  *
  * @param expires the new expires value.
  */
  public void setExpires(int expires)
          throws IllegalArgumentException;

}
