package com.normetro.rtsp.header;

import java.text.ParseException;

/**
* A header that carries a plain value.
*/
public interface ExtensionHeader
  extends Header
{

  /**
  * Sets the header value.
  *
  * @param value value to set.
  *
  * @exception ParseException if the supplied value is not valid.
  */
  public void setValue(String value)
          throws ParseException;

  /**
  * Return the value of this header.
  *
  * @return the value of this header.
  */
  public String getValue();
}
