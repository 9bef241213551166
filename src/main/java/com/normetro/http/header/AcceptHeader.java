package com.normetro.http.header;

/**
* Accept header: one media range that the sender accepts.
*/
public interface AcceptHeader
  extends MediaType, Header
{

	/** The Accept header tag name. */
	public final static String NAME = "Accept";

}
