package com.normetro.mimemessage.sdp.fields;

/**
 * t=<start time> <stop time>
 */
public class TimeField extends SDPField
{
    private int m_startTime;
    private int m_stopTime;

    public TimeField()
    {
	super("t");
    }

    public void setStartTime(int p_startTime)
    {
	m_startTime = p_startTime;
    }

    public void setStopTime(int p_stopTime)
    {
	m_stopTime = p_stopTime;
    }

    protected String encodeValue()
    {
	return m_startTime + " " + m_stopTime;
    }
}
