package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.RequireHeader;

/**
 * The entries of one RequireHeader line.
 */
public class RequireHeaderList extends HeaderList<RequireHeaderImpl> {
	/**
	 * The option tags are written on one line, joined by ", ".
	 */
	public RequireHeaderList() {
		super(RequireHeader.NAME);
	}
}
