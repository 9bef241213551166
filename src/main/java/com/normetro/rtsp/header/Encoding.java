package com.normetro.rtsp.header;

import java.text.ParseException;

/**
* A content-coding value indicates an encoding transformation that has been or
* can be applied to an entity.
*/
public interface Encoding
{

  /**
  * Sets the encoding type field of this ContentEncoding object to the specified
  * string.
  * <p>
  * @param  encoding	New encoding type.
  * @exception  ParseException	if <code>encoding</code> is
  *						<code>null</code> or not a valid content encoding.
  */
  public void setEncoding(String encoding)
    throws ParseException;

  /**
  * Gets the encoding type currently assigned this content encoding.
  * <p>
  * @return  the current encoding type.
  */
  public String getEncoding();
}
