package com.normetro.http.header;

/**
* A header that carries a plain value: every header that has no parser of its own.
*/
public interface ExtensionHeader
  extends Header
{

  /**
  * Return the value of this header.
  *
  * @return the value of this header.
  */
  public String getValue();
}
