package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.TransportHeader;

/**
 * The entries of one TransportHeader line.
 */
public class TransportHeaderList extends HeaderList<TransportHeaderImpl> {
	/**
	 * The transport specs are written on one line, joined by ", ".
	 */
	public TransportHeaderList() {
		super(TransportHeader.NAME);
	}
}
