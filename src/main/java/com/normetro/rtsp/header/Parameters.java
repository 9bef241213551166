package com.normetro.rtsp.header;

import java.text.ParseException;
import java.util.Iterator;

/**
* Provides header parameter (e.g. , "; key = value") manipulation
* methods.
*/
public interface Parameters
{


  /**
  * Sets the parameter indicated by name.
  * If a parameter with name exists, that parameter is over-written.
  *
  * @param name name of the parameter to set.
  * @param value value of the parameter.
  *
  * @exception ParseException If the value cannot be parsed.
  */
  public void setParameter(String name, String value)
          throws ParseException;

  /**
  * Gets the parameter indicated by name.
  *
  * @param name name of parameter to get.
  * @return value of parameter to get, null if parameter not available.
  */
  public String getParameter(String name);

  /**
  * Returns an iterator of Strings containing the parameter names 
  * relative to this header.
  *
  * @return an Iterator containing all of the parameter names.
  */
  public Iterator<String> getParameterNames();

  /**
  * Removes a parameter from this Header.
  *
  * @param name String containing name of parameter to remove.
  */
  public void removeParameter(String name);

}
