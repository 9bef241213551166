package com.normetro.rtsp.header;

/**
* Content-Encoding header.
* <p>
* A content-coding value indicates an encoding transformation that has been or
* can be applied to an entity.
* </p>
*/
public interface ContentEncodingHeader
  extends Encoding, Header
{
	
	/** The Content-Encoding header tag name. */
	public final static String NAME = "Content-Encoding";
}
