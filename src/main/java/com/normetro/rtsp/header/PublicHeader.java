package com.normetro.rtsp.header;

/**
* The "Public" response-header field lists the set of methods supported.
*/
public interface PublicHeader
  extends OptionTag, Header
{
	
	/** The Public header tag name. */
	public final static String NAME = "Public";
}
