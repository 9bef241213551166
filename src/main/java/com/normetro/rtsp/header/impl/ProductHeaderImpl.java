package com.normetro.rtsp.header.impl;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

/**
 * Base of the Server and User-Agent headers. The parsers split "Name/1.0 (comment)" at each '/',
 * into "Name" and "1.0 (comment)", and keep a leading comment "(...)" as a token of its own; the
 * encoding joins the tokens with '/' again, except after a comment.
 */
public abstract class ProductHeaderImpl extends HeaderImpl {
	private List<String> m_products = new ArrayList<String>();

	protected ProductHeaderImpl(String headerName) {
		super(headerName);
	}

	public void addProductToken(String product) {
		m_products.add(product);
	}

	public void setProduct(List<String> product) throws ParseException {
		if (product == null) throw new ParseException(m_headerName + ": null product", 0);
		// The list is copied, so later changes to the caller's list do not affect the header.
		m_products = new ArrayList<String>(product);
	}

	public ListIterator<String> getProduct() {
		// Changes made through this iterator (set, add, remove) change the header itself.
		return m_products.listIterator();
	}

	@Override
	protected String encodeBody() {
		StringBuilder b = new StringBuilder();
		String previous = null;
		for (String product : m_products) {
			// No '/' is written after a comment token. "Cam" and "1.2 (build 7)" give "Cam/1.2
			// (build 7)", while "(x)" and "Cam" give "(x)Cam".
			if (previous != null && !previous.startsWith("(")) b.append('/');
			b.append(product);
			previous = product;
		}
		return b.toString();
	}

	@Override
	public Object clone() {
		ProductHeaderImpl clone = (ProductHeaderImpl) super.clone();
		clone.m_products = new ArrayList<String>(m_products);
		return clone;
	}
}
