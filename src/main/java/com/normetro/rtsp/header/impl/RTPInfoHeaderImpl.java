package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.RTPInfoHeader;
import com.normetro.rtsp.util.ParameterNames;

import java.text.ParseException;
import java.util.Iterator;

/**
 * One stream of an RTP-Info header: "url=...;seq=...;rtptime=...". The values are kept as
 * parameters; seq and rtptime are 32-bit unsigned on the wire and read back as their int bits.
 */
public class RTPInfoHeaderImpl extends ParametersHeaderImpl implements RTPInfoHeader {
	public RTPInfoHeaderImpl() {
		super(NAME);
	}

	public String getURL() {
		return getParameter(ParameterNames.URL);
	}

	public void setURL(String url) throws ParseException {
		setParameter(ParameterNames.URL, url);
	}

	public int getSeq() {
		// Narrowing the long keeps the low 32 bits, so 4294967295 reads back as -1.
		return (int) getParameterAsLong(ParameterNames.SEQ);
	}

	public void setSeq(int sequence) {
		// The value is masked to unsigned before it is written, so -1 is stored as "4294967295".
		m_parameters.setValue(ParameterNames.SEQ, Long.toString(sequence & 0xFFFFFFFFL));
	}

	public int getRtpTime() {
		return (int) getParameterAsLong(ParameterNames.RTPTIME);
	}

	public void setRtpTime(int rtpTime) {
		m_parameters.setValue(ParameterNames.RTPTIME, Long.toString(rtpTime & 0xFFFFFFFFL));
	}

	/** The url comes first, as RTSP writes it (stream-url 1*parameter). */
	@Override
	protected String encodeBody() {
		StringBuilder b = new StringBuilder(ParameterNames.URL).append('=').append(getURL());
		for (Iterator<String> names = getParameterNames(); names.hasNext();) {
			String name = names.next();
			// The url has already been written first, so it is skipped here to avoid writing it
			// twice.
			if (name.equals(ParameterNames.URL)) continue;
			String value = getParameter(name);
			b.append(';').append(name);
			// A parameter with an empty value is written as its bare name.
			if (value.length() != 0) b.append('=').append(value);
		}
		return b.toString();
	}
}
