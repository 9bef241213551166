package com.normetro.http.header;

/**
* The Content-Type header indicates the media type of the message body.
*/
public interface ContentTypeHeader
  extends MediaType, Header
{

	/** The Content-Type header tag name. */
	public final static String NAME = "Content-Type";

}
