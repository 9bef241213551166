package com.normetro.http.header;

/**
* Factory for HTTP headers.
*/
public interface HeaderFactory
{
	/**
	* Creates a Connection header.
	*
	* @param token The token.
	*
	* @return A Connection object.
	*/
	public ConnectionHeader createConnectionHeader(String token);

	/**
	* Creates an Content-Type header.
	*
	* @param contentType The content type for this header.
	* @param contentSubType The content subtype.
	*
	* @return A ContentType object.
	*/
	public ContentTypeHeader createContentTypeHeader(String contentType,
		String contentSubType);

}
