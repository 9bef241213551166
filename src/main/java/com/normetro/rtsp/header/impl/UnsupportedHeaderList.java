package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.UnsupportedHeader;

/**
 * The entries of one UnsupportedHeader line.
 */
public class UnsupportedHeaderList extends HeaderList<UnsupportedHeaderImpl> {
	/**
	 * The option tags are written on one line, joined by ", ".
	 */
	public UnsupportedHeaderList() {
		super(UnsupportedHeader.NAME);
	}
}
