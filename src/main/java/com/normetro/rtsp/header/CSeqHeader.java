package com.normetro.rtsp.header;

/**
* CSeq header, holding the sequence number of a request.
*/
public interface CSeqHeader
  extends Header
{
	
	/** The CSeq header tag name. */
	public final static String NAME = "CSeq";

  /**
  * get sequence number.
  *
  * @return the sequence number.
  */
  public int getSequenceNumber();

  /**
  * Sets sequence number.
  *
  * @param sequenceNumber the new sequence number.
  */
  public void setSequenceNumber(int sequenceNumber)
          throws IllegalArgumentException;

}
