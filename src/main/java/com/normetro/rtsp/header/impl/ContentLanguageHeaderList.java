package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentLanguageHeader;

/**
 * The entries of one ContentLanguageHeader line.
 */
public class ContentLanguageHeaderList extends HeaderList<ContentLanguageHeaderImpl> {
	/**
	 * Every language tag of a single Content-Language line goes in this one list.
	 */
	public ContentLanguageHeaderList() {
		super(ContentLanguageHeader.NAME);
	}
}
