/*
 * A media-type header under the interface's NAME; type, subtype and parameters come from
 * MediaTypeHeaderImpl.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.ContentTypeHeader;

/**
 * Content-Type header, e.g. "Content-Type: application/sdp".
 */
public class ContentTypeHeaderImpl extends MediaTypeHeaderImpl implements ContentTypeHeader {
	public ContentTypeHeaderImpl() {
		super(NAME);
	}
}
