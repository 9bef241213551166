package com.normetro.rtsp.header;

import java.util.Locale;

/**
* Accept-Language header.
*/
public interface AcceptLanguageHeader
  extends Parameters, Header
{
	
	/** The Accept-Language header tag name. */
	public final static String NAME = "Accept-Language";

  /**
  * Gets the language.
  *
  * @return a Locale representing the language.
  */
  public Locale getAcceptLanguage();

  /**
  * Gets the q parameter.
  *
  * @return a float representing the quality parameter.
  */
  public float getQValue();

  /**
  * Sets Accept-Language Value - value of the language.
  *
  * @param acceptLanguage Locale for the new language.
  */
  public void setAcceptLanguage(Locale acceptLanguage);

  /**
  * Sets qValue - value of the q parameter.
  *
  * @param qValue float value of the q parameter.
  */
  public void setQValue(float qValue)
          throws IllegalArgumentException;

}
