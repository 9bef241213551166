package com.normetro.rtsp.header;

import java.text.ParseException;
import java.util.List;
import java.util.ListIterator;

/**
* The "Server" response-header field contains information about the software 
* used by the origin server to handle the request. 
*/
public interface ServerHeader
  extends Header
{
	
	/** The Server header tag name. */
	public final static String NAME = "Server";

  /**
  * Set the product for this Server.
  */
  public void setProduct(List<String> product)
    throws ParseException;

  /**
  * Get the product for this Server.
  */
  public ListIterator<String> getProduct();
}
