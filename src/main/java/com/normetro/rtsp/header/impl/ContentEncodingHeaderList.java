package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentEncodingHeader;

/**
 * The entries of one ContentEncodingHeader line.
 */
public class ContentEncodingHeaderList extends HeaderList<ContentEncodingHeaderImpl> {
	/**
	 * Every content coding of a single Content-Encoding line goes in this one list.
	 */
	public ContentEncodingHeaderList() {
		super(ContentEncodingHeader.NAME);
	}
}
