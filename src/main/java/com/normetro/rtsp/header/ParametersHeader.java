package com.normetro.rtsp.header;

import com.normetro.rtsp.address.URI;
import com.normetro.rtsp.util.NameValueList;
import com.normetro.rtsp.util.QuotedObject;

import java.text.ParseException;
import java.util.Iterator;

/**
* A header with parameters (e.g. , "; key = value") and typed
* access to them.
*/
public interface ParametersHeader
  extends Header, Parameters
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
  * Sets the parameter indicated by name.
  * If a parameter with name exists, that parameter is over-written.
  *
  * @param name name of the parameter to set.
  * @param value value of the parameter.
  */
  public void setParameter(String name, Object value);

  /**
   * Typed overloads of setParameter. Each stores the value under the given name.
   */
  public void setParameter(String name, int value);

  public void setParameter(String name, float value);

  public void setParameter(String name, boolean value);

  /**
   * Stores a value that is written in quotes, kept apart from the plain setters.
   */
  public void setQuotedParameter(String name, QuotedObject value);

  /**
  * Gets the parameter indicated by name.
  *
  * @param name name of parameter to get.
  * @return value of parameter to get, null if parameter not available.
  */
  public String getParameter(String name);

  /**
   * Typed readers of a parameter value. What a missing or malformed value yields depends on the
   * implementation.
   */
  public String getParameterAsString(String name);

  public int getParameterAsInt(String name);

  public long getParameterAsLong(String name);

  public int getParameterAsHexInt(String name);

  public float getParameterAsFloat(String name);

  public boolean getParameterAsBoolean(String name);

  public URI getParameterAsURI(String name);

  public Object getParameterValue(String name);

  public Object getQuotedParameter(String name);

  public String getQuotedParameterAsString(String name);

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

  /**
  * Gets the parameters list.
  *
  * @return NameValueList containing the parameters.
  */
  public NameValueList getParameters();

  /**
  * Sets the parameters list.
  *
  * @param parameters new list of name value pairs.
  */
  public void setParameters(NameValueList parameters);

  /**
  * Return true if the parameter name is present.
  *
  * @param parameterName -- the name of the parameter to check for.
  * @return true if the parameter is present in this header, false otherwise.
  */
  public boolean hasParameter(String parameterName);

  /**
   * True when at least one parameter is present, as opposed to hasParameter, which checks a single
   * name.
   */
  public boolean hasParameters();

  public void removeParameters();

}
