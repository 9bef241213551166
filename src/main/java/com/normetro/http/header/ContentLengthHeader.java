package com.normetro.http.header;

/**
* The Content-Length header indicates the size of the message body
* in octets.
*/
public interface ContentLengthHeader
  extends Header
{

	/** The Content-Length header tag name. */
	public final static String NAME = "Content-Length";

  /**
  * Gets current content length.
  *
  * @return Content-Length value.
  */
  public int getContentLength();

}
