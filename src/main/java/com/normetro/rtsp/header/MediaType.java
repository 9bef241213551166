package com.normetro.rtsp.header;

import java.text.ParseException;

/**
* A media type, made of a content type and a content subtype.
*/
public interface MediaType
{

  /**
  * Gets the content type.
  *
  * @return a String containing the content type.
  */
  public String getContentType();

  /**
  * Gets the content subtype.
  *
  * @return a String containing the content subtype.
  */
  public String getContentSubType();

  /**
  * Sets content type for the MediaType.
  *
  * @param contentType String containing the new type.
  */
  public void setContentType(String contentType)
          throws ParseException;

  /**
  * Sets content subtype for the MediaType.
  *
  * @param contentSubType String containing the new subtype.
  */
  public void setContentSubType(String contentSubType)
          throws ParseException;

}
