/*
 * Represents one transport spec, with the protocol, profile, lower transport, cast type and two
 * port ranges in fields and every other setting in the inherited parameter list. After a parser
 * fills the parameters, internalParse must run to move the cast flag and port ranges into fields;
 * until then the port getters give -1 and getTransportType gives null. encodeBody rebuilds the
 * spec from the fields first and then appends the remaining parameters.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.util.ParameterNames;

import java.text.ParseException;

/**
 * One transport spec of a Transport header, e.g. "RTP/AVP/TCP;unicast;interleaved=0-1". The
 * protocol, profile and lower transport are fields; internalParse moves the cast type and the
 * client and server port ranges out of the parsed parameters into fields too (-1: no port). The
 * other parameters (interleaved, destination, ttl, ssrc, mode...) stay parameters.
 */
public class TransportHeaderImpl extends ParametersHeaderImpl implements TransportHeader {
	private String m_transportProtocol;
	private String m_profile;
	private String m_lowerTransport;
	private String m_transportType;
	/**
	 * Index 0 holds the low port and index 1 the high port; -1 in a slot means that end is absent.
	 */
	private int[] m_clientPorts = { -1, -1 };
	private int[] m_serverPorts = { -1, -1 };

	public TransportHeaderImpl() {
		super(NAME);
	}

	/** Takes the cast type and the port ranges out of the parameters just parsed. */
	public void internalParse() throws ParseException {
		// Both cast flags are checked; if both appear, multicast, checked second, wins, and both
		// are removed from the parameters.
		for (String type : new String[] { UNICAST, MULTICAST }) {
			if (hasParameter(type)) {
				m_transportType = type;
				removeParameter(type);
			}
		}
		// When a range parameter is absent the current array is kept, so ports set before parsing
		// survive.
		m_clientPorts = takePortRange(ParameterNames.CLIENT_PORT, m_clientPorts);
		m_serverPorts = takePortRange(ParameterNames.SERVER_PORT, m_serverPorts);
	}

	/** "5000-5001" or "5000"; a range that is not numbers is refused. */
	private int[] takePortRange(String name, int[] ports) throws ParseException {
		String range = getParameterAsString(name);
		if (range == null) return ports;
		// Removed before the numbers are parsed, so a malformed range is gone from the parameters
		// even when ParseException is thrown.
		removeParameter(name);
		int dash = range.indexOf('-');
		try {
			// "5000" gives {5000, -1}; "5000-5001" gives {5000, 5001}.
			if (dash < 0) return new int[] { Integer.parseInt(range), -1 };
			return new int[] { Integer.parseInt(range.substring(0, dash)), Integer.parseInt(range.substring(dash + 1)) };
		} catch (NumberFormatException e) {
			throw new ParseException("Transport: bad " + name + ": " + range, 0);
		}
	}

	private static String encodePortRange(String name, int[] ports) {
		// With no low port nothing is written, even if a high port is set.
		if (ports[0] < 0) return "";
		return ";" + name + "=" + ports[0] + (ports[1] < 0 ? "" : "-" + ports[1]);
	}

	@Override
	protected String encodeBody() {
		StringBuilder b = new StringBuilder();
		// Protocol and profile are always written, so both must be set first; "RTP", "AVP", "TCP"
		// give "RTP/AVP/TCP".
		b.append(m_transportProtocol).append('/').append(m_profile);
		if (m_lowerTransport != null) b.append('/').append(m_lowerTransport);
		if (m_transportType != null) b.append(';').append(m_transportType);
		b.append(encodePortRange(ParameterNames.CLIENT_PORT, m_clientPorts));
		b.append(encodePortRange(ParameterNames.SERVER_PORT, m_serverPorts));
		// The remaining parameters follow the port ranges, without the flags and ranges that
		// internalParse took out.
		return b.append(encodeParameters()).toString();
	}

	public String getTransportProtocol() {
		return m_transportProtocol;
	}

	public void setTransportProtocol(String transportProtocol) {
		m_transportProtocol = transportProtocol;
	}

	public String getProfile() {
		return m_profile;
	}

	public void setProfile(String profile) {
		m_profile = profile;
	}

	public String getLowerTransport() {
		return m_lowerTransport;
	}

	public void setLowerTransport(String lowerTransport) {
		m_lowerTransport = lowerTransport;
	}

	public String getTransportType() {
		return m_transportType;
	}

	public void setTransportType(String transportType) {
		m_transportType = transportType;
	}

	public int getClientPortLow() {
		return m_clientPorts[0];
	}

	public void setClientPortLow(int clientPortLow) {
		// Writes into the array in place; clone gives each copy its own arrays, so setting a port
		// on a copy leaves this header's ports unchanged.
		m_clientPorts[0] = clientPortLow;
	}

	public int getClientPortHigh() {
		return m_clientPorts[1];
	}

	public void setClientPortHigh(int clientPortHigh) {
		m_clientPorts[1] = clientPortHigh;
	}

	public int getServerPortLow() {
		return m_serverPorts[0];
	}

	public void setServerPortLow(int serverPortLow) {
		m_serverPorts[0] = serverPortLow;
	}

	public int getServerPortHigh() {
		return m_serverPorts[1];
	}

	public void setServerPortHigh(int serverPortHigh) {
		m_serverPorts[1] = serverPortHigh;
	}

	@Override
	public Object clone() {
		// The port arrays are copied separately because the inherited clone shares them between
		// copies.
		TransportHeaderImpl clone = (TransportHeaderImpl) super.clone();
		clone.m_clientPorts = m_clientPorts.clone();
		clone.m_serverPorts = m_serverPorts.clone();
		return clone;
	}
}
