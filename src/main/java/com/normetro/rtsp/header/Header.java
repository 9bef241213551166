package com.normetro.rtsp.header;

/**
* RTSP headers extend this interface.
*/
public interface Header
  extends Cloneable
{

  /**
  * Gets the name of this header.
  *
  * @return headerName name of this header.
  */
  public String getName();

  /**
  * Returns a copy of this object. Changing the copy does not change this object.
  *
  * @return copy of this object.
  */
  public Object clone();

  /**
  * Returns a string representation of this object.
  *
  * @return string equivalent of this message.
  */
  public String toString();


  /**
  * Return true if the object is equal to the given object.
  */
  public boolean equals(Object obj);


}
