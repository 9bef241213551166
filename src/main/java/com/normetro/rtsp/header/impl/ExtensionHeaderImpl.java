package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ExtensionHeader;

import java.text.ParseException;

/**
 * A header that no dedicated parser reads: its name and its value as written.
 */
public class ExtensionHeaderImpl extends ValueHeaderImpl implements ExtensionHeader {
	public ExtensionHeaderImpl(String headerName) {
		super(headerName);
	}

	/**
	 * A null value is refused with ParseException. Any other text is stored and encoded unchanged,
	 * without parsing.
	 */
	public void setValue(String value) throws ParseException {
		setStringValue(value);
	}

	public String getValue() {
		return m_value;
	}
}
