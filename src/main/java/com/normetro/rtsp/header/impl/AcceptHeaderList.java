package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.AcceptHeader;

/**
 * The entries of one AcceptHeader line.
 */
public class AcceptHeaderList extends HeaderList<AcceptHeaderImpl> {
	/**
	 * Every media range of a single Accept line goes in this one list.
	 */
	public AcceptHeaderList() {
		super(AcceptHeader.NAME);
	}
}
