package com.normetro.http.header;

/**
* HTTP headers extend this interface.
*/
public interface Header
{

  /**
  * Gets the name of this header.
  *
  * @return headerName name of this header.
  */
  public String getName();

  /**
  * Returns the header as it is written in a message: "Name: value", without the line end.
  *
  * @return string equivalent of this header.
  */
  public String toString();

}
