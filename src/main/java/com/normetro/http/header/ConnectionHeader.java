package com.normetro.http.header;

/**
* Connection header.
* <p>
* The format is something like "Connection: close"
* </p>
*/
public interface ConnectionHeader
  extends Header
{

	/** The Connection header tag name. */
	public final static String NAME = "Connection";
}
