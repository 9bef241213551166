package com.normetro.http.header;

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

}
