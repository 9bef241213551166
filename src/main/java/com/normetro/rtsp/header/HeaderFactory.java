package com.normetro.rtsp.header;

import java.text.ParseException;
import java.util.List;
import java.util.Locale;

/**
* Factory for RTSP headers.
*/
public interface HeaderFactory
{
	/**
	* Creates an Accept-Language object.
	*
	* @param language A Locale representing the language.
	*
	* @return an AcceptLanguage object for the given language.
	*/
	public AcceptLanguageHeader createAcceptLanguageHeader(Locale language);

	/**
	* Creates an Accept header.
	*
	* @param contentType The content type for this header.
	* @param subType The content subtype.
	*
	* @return an Accept object whose MIME type and MIME subtype are given in the method arguments. 
	*
	* @exceptions ParseException Thrown if either contentType or  contentSubType is null. 
	*/
	public AcceptHeader createAcceptHeader(String contentType,
		String subType)
		throws ParseException;

	/**
	* Creates an Authorization object.
	*
	* @param scheme The authentication scheme
	* @param authorization The authentication credentials.
	*
	* @return an Authorization object.
	*
	* @exceptions ParseException which signals that an error has been reached unexpectedly while parsing the authentication scheme and credentials value. 
	*/
	public AuthorizationHeader createAuthorizationHeader(String scheme,
		String authorization)
		throws ParseException;

	/**
	* Creates a CSeq header.
	*
	* @param sequenceNumber The sequence number.
	*
	* @return A CSeq object.
	*
	* @exception IllegalArgumentException Thrown if the value is invalid.
	*/
	public CSeqHeader createCSeqHeader(int sequenceNumber)
			throws IllegalArgumentException;

	/**
	* Creates a Connection header.
	*
	* @param token The token.
	*
	* @return A Connection object.
	*
	* @exception IllegalArgumentException Thrown if the token is invalid or is null.
	*/
	public ConnectionHeader createConnectionHeader(String token)
			throws IllegalArgumentException;

	/**
	* Creates a Content-Encoding header.
	*
	* @param encoding The encoding value.
	*
	* @return A ContentEncoding object.
	*
	* @exception ParseException Thrown if the encoding value is invalid or is null.
	*/
	public ContentEncodingHeader createContentEncodingHeader(String encoding)
			throws ParseException;

	/**
	* Creates a Content-Language header.
	*
	* @param language A Locale representing the language.
	*
	* @return a ContentLanguageHeader object
	*/
	public ContentLanguageHeader createContentLanguageHeader(Locale language);

	/**
	* Creates a ContentLength header.
	*
	* @param contentLength Integer containing the length of the content.
	*
	* @return a ContentLengthHeader object.
	*/
	public ContentLengthHeader createContentLengthHeader(int contentLength)
			throws IllegalArgumentException;

	/**
	* Creates an Content-Type header.
	*
	* @param contentType The content type for this header.
	* @param contentSubType The content subtype.
	*
	* @return A ContentType object. 
	*
	* @exceptions ParseException Thrown if either contentType or  contentSubType is null. 
	*/
	public ContentTypeHeader createContentTypeHeader(String contentType,
		String contentSubType)
		throws ParseException;

	/**
	* Creates an expires header.
	*
	* @param expires The expires value.
	*
	* @return An expires object.
	*
	* @exception IllegalArgumentException Thrown if the expires value is invalid.
	*/
	public ExpiresHeader createExpiresHeader(int expires)
			throws IllegalArgumentException;

	/**
	* Creates a header based on the name and value.
	*
	* @param name the header name
	* @param value the header value
	* @return the created header
	*
	* @throws ParseException if the value cannot be parsed
	*/
	public Header createHeader(String name, String value)
			throws ParseException;

	/**
	* Creates the headers contained in the given text.
	*/
	public List<Header> createHeaders(String text)
			throws ParseException;

	/**
	* Creates a Proxy-Require header.
	*
	* @param optionTag The tag value.
	*
	* @return The Proxy-Require header object.
	*
	* @exception ParseException Thrown if the optionTag is invalid or is null.
	*/
	public ProxyRequireHeader createProxyRequireHeader(String optionTag)
			throws ParseException;

	/**
	* Creates a Public header.
	*
	* @param optionTag The tag value.
	*
	* @return The Public header object.
	*
	* @exception ParseException Thrown if the tag is invalid or is null.
	*/
	public PublicHeader createPublicHeader(String optionTag)
			throws ParseException;

	/**
	* Creates an RTP-Info header object.
	*
	* @param url
	* @param sequence
	* @param rtptime
	*
	* @return a new RTP-Info header object.
	*
	* @exception ParseException if the values cannot be parsed.
	*/
	public RTPInfoHeader createRTPInfoHeader(String url, int sequence,
			int rtptime)
			throws ParseException;

	/**
	* Creates a Require header.
	*
	* @param optionTag The tag value.
	*
	* @return The Require header object.
	*
	* @exception ParseException Thrown if the tag is invalid or is null.
	*/
	public RequireHeader createRequireHeader(String optionTag)
			throws ParseException;

	/**
	* Creates a Server header.
	*
	* @param product The value of the product string.
	*
	* @return A Server object.
	*
	* @exception ParseException Thrown if the product is invalid or is null.
	*/
	public ServerHeader createServerHeader(List<String> product)
			throws ParseException;

	/**
	* Creates a Session header.
	*
	* @param sessionID The new session ID.
	* @param timeout The session timeout.
	*
	* @return A Session object.
	*
	* @exception ParseException Thrown if the sessionID is invalid or is null.
	*/
	public SessionHeader createSessionHeader(String sessionID, int timeout)
			throws ParseException;

	/**
	* @return A Transport object.
	*
	* @exception ParseException Thrown if the transport protocol is invalid or is null.
	*/
	public TransportHeader createTransportHeader(String transportProtocol,
		String profile, String lowerTransport, String address,
		int ttl, int layers, int sPort, int ePort)
		throws ParseException;

	/**
	* Creates a Unsupported header.
	*
	* @param optionTag The tag value.
	*
	* @return The Unsupported header object.
	*
	* @exception ParseException Thrown if the tag is invalid or is null.
	*/
	public UnsupportedHeader createUnsupportedHeader(String optionTag)
			throws ParseException;

	/**
	* Creates a User-Agent header.
	*
	* @param products The product list to set in the header.
	*
	* @return A UserAgent object.
	*
	* @exception ParseException Thrown if userAgent is null.
	*/
	public UserAgentHeader createUserAgentHeader(List<String> products)
			throws ParseException;

}
