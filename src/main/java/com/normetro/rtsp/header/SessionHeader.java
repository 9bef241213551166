package com.normetro.rtsp.header;

/**
* Session header, holding the session id and timeout.
*/
public interface SessionHeader
  extends Parameters, Header 
{
	
	/** The Session header tag name. */
	public final static String NAME = "Session";

  /**
  * get sessionId.
  *
  * @return sessionId.
  */
  public String getSessionId();

  /**
   * Timeout is a plain int and is passed together with the session id to createSessionHeader.
   */
  public int getTimeout();
  public void setTimeout(int timeout);

  /**
  * Sets sessionId.
  *
  * @param sessionId the new sessionId.
  */
  public void setSessionId(String sessionId);

}
