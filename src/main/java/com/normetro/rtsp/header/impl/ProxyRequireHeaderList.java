package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ProxyRequireHeader;

/**
 * The entries of one ProxyRequireHeader line.
 */
public class ProxyRequireHeaderList extends HeaderList<ProxyRequireHeaderImpl> {
	/**
	 * The entries are written on one line, joined by ", ".
	 */
	public ProxyRequireHeaderList() {
		super(ProxyRequireHeader.NAME);
	}
}
