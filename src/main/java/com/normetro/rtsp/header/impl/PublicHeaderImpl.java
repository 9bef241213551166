package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.PublicHeader;

/**
 * One method of a Public header, e.g. "DESCRIBE".
 */
public class PublicHeaderImpl extends OptionTagHeaderImpl implements PublicHeader {
	/**
	 * The method name is set through setOptionTag, as createPublicHeader does.
	 */
	public PublicHeaderImpl() {
		super(NAME);
	}
}
