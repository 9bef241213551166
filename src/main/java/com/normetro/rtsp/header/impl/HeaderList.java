package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.Header;

import java.util.LinkedList;
import java.util.List;

/**
 * A repeatable header: the entries of one header line, encoded after one name and separated by
 * ", ", e.g. "Public: OPTIONS, DESCRIBE".
 */
public abstract class HeaderList<T extends HeaderImpl> extends HeaderImpl {
	private List<T> m_headers = new LinkedList<T>();

	protected HeaderList(String headerName) {
		super(headerName);
	}

	/** Takes a Header, as the parsers' entry makers may return one; it must be a T. */
	@SuppressWarnings("unchecked")
	public void add(Header header) {
		// The cast to T erases to HeaderImpl. So a non-HeaderImpl fails here, but a HeaderImpl of
		// the wrong subclass fails only when an entry is read as T.
		m_headers.add((T) header);
	}

	/** The entries in the order written. */
	public List<T> getHeaders() {
		// This is the live list. Changes to it show up in the next encoding.
		return m_headers;
	}

	@Override
	protected String encodeBody() {
		StringBuilder b = new StringBuilder();
		for (T header : m_headers) {
			// The separator goes before every entry except the first. An empty list encodes as "".
			if (b.length() != 0) b.append(", ");
			b.append(header.encodeBody());
		}
		return b.toString();
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		HeaderList<T> clone = (HeaderList<T>) super.clone();
		// Each entry is cloned, so editing the copy's entries leaves the original unchanged.
		clone.m_headers = new LinkedList<T>();
		for (T header : m_headers) clone.m_headers.add((T) header.clone());
		return clone;
	}
}
