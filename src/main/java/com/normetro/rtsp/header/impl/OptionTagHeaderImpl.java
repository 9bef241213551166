package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.OptionTag;

import java.text.ParseException;

/**
 * Base of the headers whose entries are option tags or method names (Require, Proxy-Require,
 * Unsupported, Public).
 */
public abstract class OptionTagHeaderImpl extends ValueHeaderImpl implements OptionTag {
	protected OptionTagHeaderImpl(String headerName) {
		super(headerName);
	}

	/**
	 * A null tag is refused with ParseException. The tag's text is not otherwise checked.
	 */
	public void setOptionTag(String tag) throws ParseException {
		setStringValue(tag);
	}

	public String getOptionTag() {
		return m_value;
	}
}
