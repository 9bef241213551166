package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.RTPInfoHeader;

/**
 * The entries of one RTPInfoHeader line.
 */
public class RTPInfoHeaderList extends HeaderList<RTPInfoHeaderImpl> {
	/**
	 * Each entry is one stream. The entries are joined by ", " on one RTP-Info line.
	 */
	public RTPInfoHeaderList() {
		super(RTPInfoHeader.NAME);
	}
}
