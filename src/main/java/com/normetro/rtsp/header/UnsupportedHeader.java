package com.normetro.rtsp.header;

/**
* Unsupported header, listing the option tags that are not supported.
*/
public interface UnsupportedHeader
  extends OptionTag, Header
{
	
	/** The Unsupported header tag name. */
	public final static String NAME = "Unsupported";
}
