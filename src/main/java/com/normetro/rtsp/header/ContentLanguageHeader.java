package com.normetro.rtsp.header;

import java.util.Locale;

/**
* The Content-Language header describes the audience language
* for which this resource is intended.
*/
public interface ContentLanguageHeader
  extends Header
{
	
	/** The Content-Language header tag name. */
	public final static String NAME = "Content-Language";

  /**
  * Sets language.
  *
  * @param language the new language.
  */
  public void setContentLanguage(Locale language);

  /**
  * Gets the language.
  *
  * @return the language.
  */
  public Locale getContentLanguage();

}
