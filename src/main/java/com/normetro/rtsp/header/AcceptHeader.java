package com.normetro.rtsp.header;

/**
* Accept header.
*/
public interface AcceptHeader
  extends MediaType, Parameters, Header
{
	
	/** The Accept header tag name. */
	public final static String NAME = "Accept";

  /**
  * Is the wildcard specified for the contentSubType.
  */
  public boolean allowsAllContentSubTypes();

  /**
  * Is the wildcard specified for the contentType.
  */
  public boolean allowsAllContentTypes();

  /**
  * Gets the q parameter.
  */
  public float getQValue();

  /**
  * Sets qValue - value of the q parameter.
  *
  * @param qValue float value of the q parameter.
  */
  public void setQValue(float qValue)
          throws IllegalArgumentException;

}
