package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.PublicHeader;

/**
 * The entries of one PublicHeader line.
 */
public class PublicHeaderList extends HeaderList<PublicHeaderImpl> {
	/**
	 * The methods are written on one line, joined by ", ".
	 */
	public PublicHeaderList() {
		super(PublicHeader.NAME);
	}
}
