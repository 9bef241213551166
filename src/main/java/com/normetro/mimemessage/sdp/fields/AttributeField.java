package com.normetro.mimemessage.sdp.fields;

/**
 * a=<attribute>[:<value>]; the value is parsed into one of the AttrValue types by attribute name.
 */
public class AttributeField extends SDPField
{
    private String m_attribute;
    /**
     * null for a flag attribute written without ':'.
     */
    private AttrValue m_value;

    public AttributeField()
    {
	super("a");
    }

    /**
     * Get the attribute name, e.g. "rtpmap".
     */
    public String getAttributeField()
    {
	return m_attribute;
    }

    public void setAttributeField(String p_attribute)
    {
	m_attribute = p_attribute;
    }

    public AttrValue getParsedAttributeValue()
    {
	return m_value;
    }

    public void setParsedAttributeValue(AttrValue p_value)
    {
	m_value = p_value;
    }

    protected String encodeValue()
    {
	final String value = m_value == null ? "" : m_value.encode();
	// An empty value writes the bare name, so flags give e.g. "a=recvonly" with no ':'.
	return value.length() == 0 ? m_attribute : m_attribute + ":" + value;
    }

    /**
     * A parsed attribute value; encode gives the text after the ':'.
     */
    public abstract class AttrValue
    {
	/**
	 * The value classes are inner, not static, so they are created through a field: field.new
	 * AttrValuePTime(20).
	 */
	public abstract String encode();
    }

    /**
     * A value that starts with an RTP payload format and carries parameters.
     */
    public abstract class AttrValueFormat extends AttrValue
    {
	private int m_format;
	private String m_parms;

	protected AttrValueFormat(int p_format, String p_parms)
	{
	    m_format = p_format;
	    m_parms = p_parms;
	}

	public int getFormat()
	{
	    return m_format;
	}

	public String getParms()
	{
	    return m_parms;
	}
    }

    /**
     * fmtp:<format> <format parameters>
     */
    public class AttrValueFMTP extends AttrValueFormat
    {
	public AttrValueFMTP(int p_format, String p_parms)
	{
	    super(p_format, p_parms);
	}

	public String encode()
	{
	    return getFormat() + " " + getParms();
	}
    }

    /**
     * rtpmap:<format> <encoding name>/<clock rate>[<parms>], parms being e.g. "/2" for channels.
     */
    public class AttrValueRTPMap extends AttrValueFormat
    {
	private String m_encodingName;
	private int m_clockRate;

	public AttrValueRTPMap(int p_format, String p_encodingName, int p_clockRate, String p_parms)
	{
	    super(p_format, p_parms);
	    m_encodingName = p_encodingName;
	    m_clockRate = p_clockRate;
	}

	public String encode()
	{
	    // 97, "opus", 48000 and null parms give "97 opus/48000"; parms "/2" give "97
	    // opus/48000/2".
	    return getFormat() + " " + m_encodingName + "/" + m_clockRate + (getParms() == null ? "" : getParms());
	}
    }

    /**
     * ptime:<packet time in milliseconds>
     */
    public class AttrValuePTime extends AttrValue
    {
	private int m_ptime;

	public AttrValuePTime(int p_ptime)
	{
	    m_ptime = p_ptime;
	}

	public String encode()
	{
	    return String.valueOf(m_ptime);
	}
    }

    /**
     * The direction flags carry no value of their own.
     */
    public class AttrValueRecvOnly extends AttrValue
    {
	public String encode()
	{
	    // An instanceof AttrValueRecvOnly test also matches the send-only and sendrecv values,
	    // which reuse this empty encoding.
	    return "";
	}
    }

    public class AttrValueSendOnly extends AttrValueRecvOnly
    {
    }

    public class AttrValueSendRecv extends AttrValueRecvOnly
    {
    }

    /**
     * recvssrc:<SSRC in hex>
     */
    public class AttrValueRecvSSRC extends AttrValue
    {
	private int m_ssrc;

	public AttrValueRecvSSRC(int p_ssrc)
	{
	    m_ssrc = p_ssrc;
	}

	public String encode()
	{
	    // Lowercase hex without leading zeros: 255 gives "ff", and a negative SSRC such as -1
	    // gives "ffffffff".
	    return Integer.toHexString(m_ssrc);
	}
    }

    /**
     * type:<conference type>, and any attribute without a parser of its own: the value as written.
     */
    public class AttrValueType extends AttrValue
    {
	private String m_value;

	public AttrValueType(String p_value)
	{
	    m_value = p_value;
	}

	public String encode()
	{
	    return m_value;
	}
    }

    public class AttrValueExtension extends AttrValueType
    {
	public AttrValueExtension(String p_value)
	{
	    // Encodes like AttrValueType, and an instanceof AttrValueType test matches extension
	    // values too.
	    super(p_value);
	}
    }
}
