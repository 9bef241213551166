package com.normetro.rtsp.header;

/**
* Require header. Option tags listed in the "Require" header must be
* supported by the server for the request to be processed.
*/
public interface RequireHeader
  extends OptionTag, Header
{
	
	/** The Require header tag name. */
	public final static String NAME = "Require";
}
