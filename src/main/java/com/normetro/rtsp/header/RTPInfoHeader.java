package com.normetro.rtsp.header;

import java.text.ParseException;

/**
* RTP-Info header.
*/
public interface RTPInfoHeader
  extends Parameters, Header
{
	
	/** The RTP-Info header tag name. */
	public final static String NAME = "RTP-Info";

  /**
  * get URL.
  *
  * @return URL.
  */
  public String getURL();

  /**
  * Set URL for RTP-Info.
  *
  * @param url the new URL.
  */
  public void setURL(String url)
          throws ParseException;

  /**
  * get seq.
  *
  * @return seq value.
  */
  public int getSeq();

  /**
  * Sets seq parameter.
  *
  * @param sequence new seq for the RTP-Info header
  */
  public void setSeq(int sequence);

  /**
  * get rtptime.
  *
  * @return rtptime.
  */
  public int getRtpTime();

  /**
  * Sets rtptime.
  *
  * @param rtpTime rtptime for the RTP-Info header.
  */
  public void setRtpTime(int rtpTime);

}
