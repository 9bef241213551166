package com.normetro.rtsp.header;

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
  * Sets content length to the given integer, the length of the
  * message body.
  *
  * @param contentLength Length of the message.
  */
  public void setContentLength(int contentLength)
          throws IllegalArgumentException;

  /**
  * Gets current content length.
  *
  * @return Content-Length value.
  */
  public int getContentLength();

}
