package com.normetro.rtsp.header;

import java.text.ParseException;
import java.util.List;
import java.util.ListIterator;

/**
* The "User-Agent" request-header field contains information about the user 
* agent originating the request. 
*/
public interface UserAgentHeader
  extends Header
{
	
	/** The User-Agent header tag name. */
	public final static String NAME = "User-Agent";

  /**
  * Set the product for this User Agent.
  */
  public void setProduct(List<String> product)
    throws ParseException;

  /**
  * Get the product for this User Agent.
  */
  public ListIterator<String> getProduct();
}
