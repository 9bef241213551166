/*
 * Holds the start and stop times of an SDP line named "t" and encodes them as two decimal numbers
 * joined by one space.
 */
package com.normetro.mimemessage.sdp.fields;

/**
 * t=<start time> <stop time>
 */
public class TimeField extends SDPField
{
    private long m_startTime;
    private long m_stopTime;

    public TimeField()
    {
	super("t");
    }

    public void setStartTime(long p_startTime)
    {
	m_startTime = p_startTime;
    }

    public void setStopTime(long p_stopTime)
    {
	m_stopTime = p_stopTime;
    }

    protected String encodeValue()
    {
	// Both times default to 0, so an unset field encodes as "0 0".
	return m_startTime + " " + m_stopTime;
    }
}
