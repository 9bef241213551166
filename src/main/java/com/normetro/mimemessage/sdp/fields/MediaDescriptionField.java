/*
 * Holds the parts of an SDP m= line and writes them back in line order: media, port with an
 * optional "/count", protocol, then each format in the order it was added. The setters and
 * addFormat can be called in any order before encode.
 */
package com.normetro.mimemessage.sdp.fields;

import java.util.LinkedList;
import java.util.List;

/**
 * m=<media> <port>[/<port count>] <protocol> <format> ...
 */
public class MediaDescriptionField extends SDPField
{
    private String m_media;
    private int m_port;
    /**
     * 0 when the line gives no port count.
     */
    private int m_portCount;
    private String m_protocol;
    /**
     * Formats stay as strings in insertion order; addFormat keeps duplicates.
     */
    private List<String> m_formats = new LinkedList<String>();

    public MediaDescriptionField()
    {
	super("m");
    }

    /**
     * Get the media type, e.g. "video" or "audio".
     */
    public String getMedia()
    {
	return m_media;
    }

    public void setMedia(String p_media)
    {
	m_media = p_media;
    }

    public void setPort(int p_port)
    {
	m_port = p_port;
    }

    public void setPortCount(int p_portCount)
    {
	m_portCount = p_portCount;
    }

    public void setProtocol(String p_protocol)
    {
	m_protocol = p_protocol;
    }

    public void addFormat(String p_format)
    {
	m_formats.add(p_format);
    }

    protected String encodeValue()
    {
	StringBuilder builder = new StringBuilder();
	builder.append(m_media).append(' ').append(m_port);
	// A count of 0 or less is left out: port 5000 with count 2 gives "5000/2", with count 0 just
	// "5000".
	if (m_portCount > 0)
	    builder.append('/').append(m_portCount);
	builder.append(' ').append(m_protocol);
	// With no formats the line ends at the protocol; with "96" added it reads e.g. "video 5000
	// RTP/AVP 96".
	for (String format : m_formats)
	    builder.append(' ').append(format);
	return builder.toString();
    }
}
