package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.AcceptLanguageHeader;

/**
 * The entries of one AcceptLanguageHeader line.
 */
public class AcceptLanguageHeaderList extends HeaderList<AcceptLanguageHeaderImpl> {
	/**
	 * Every language range of a single Accept-Language line goes in this one list.
	 */
	public AcceptLanguageHeaderList() {
		super(AcceptLanguageHeader.NAME);
	}
}
