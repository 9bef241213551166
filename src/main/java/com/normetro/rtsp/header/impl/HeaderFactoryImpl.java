/*
 * Builds RTSP header objects either from typed arguments or by parsing header text. Typed creators
 * make the matching Impl class, set its fields through its setters and return it through its
 * interface. Three generic helpers share the setup for option-tag, product and media-type headers.
 * Text goes to HeaderParser.parseRTSPHeader as one "Name: value" string. The authorization and
 * session creators rethrow a setter's IllegalArgumentException as ParseException at offset 0,
 * while the integer creators let it propagate.
 */
package com.normetro.rtsp.header.impl;

import com.normetro.rtsp.header.AcceptHeader;
import com.normetro.rtsp.header.AcceptLanguageHeader;
import com.normetro.rtsp.header.AuthorizationHeader;
import com.normetro.rtsp.header.CSeqHeader;
import com.normetro.rtsp.header.ConnectionHeader;
import com.normetro.rtsp.header.ContentEncodingHeader;
import com.normetro.rtsp.header.ContentLanguageHeader;
import com.normetro.rtsp.header.ContentLengthHeader;
import com.normetro.rtsp.header.ContentTypeHeader;
import com.normetro.rtsp.header.ExpiresHeader;
import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.HeaderFactory;
import com.normetro.rtsp.header.ProxyRequireHeader;
import com.normetro.rtsp.header.PublicHeader;
import com.normetro.rtsp.header.RTPInfoHeader;
import com.normetro.rtsp.header.RequireHeader;
import com.normetro.rtsp.header.ServerHeader;
import com.normetro.rtsp.header.SessionHeader;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.UnsupportedHeader;
import com.normetro.rtsp.header.UserAgentHeader;
import com.normetro.rtsp.parser.HeaderParser;
import com.normetro.rtsp.util.ParameterNames;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The HeaderFactory that RtspFactory loads by name.
 */
public class HeaderFactoryImpl implements HeaderFactory {

	/**
	 * Generic, so each caller gets back its own concrete type, such as ProxyRequireHeaderImpl,
	 * with no cast; a null tag throws ParseException from setStringValue.
	 */
	private static <T extends OptionTagHeaderImpl> T optionTag(T header, String optionTag) throws ParseException {
		header.setOptionTag(optionTag);
		return header;
	}

	/**
	 * setProduct copies the list, so later changes to the caller's list don't reach the header; a
	 * null list throws ParseException.
	 */
	private static <T extends ProductHeaderImpl> T product(T header, List<String> product) throws ParseException {
		header.setProduct(product);
		return header;
	}

	/**
	 * The type is set before the subtype; a null in either throws ParseException, and the
	 * half-built header is then dropped.
	 */
	private static <T extends MediaTypeHeaderImpl> T mediaType(T header, String contentType, String contentSubType) throws ParseException {
		header.setContentType(contentType);
		header.setContentSubType(contentSubType);
		return header;
	}

	public AcceptLanguageHeader createAcceptLanguageHeader(Locale language) {
		AcceptLanguageHeaderImpl header = new AcceptLanguageHeaderImpl();
		header.setAcceptLanguage(language);
		return header;
	}

	public AcceptHeader createAcceptHeader(String contentType, String subType) throws ParseException {
		return mediaType(new AcceptHeaderImpl(), contentType, subType);
	}

	public AuthorizationHeader createAuthorizationHeader(String scheme, String authorization) throws ParseException {
		AuthorizationHeaderImpl header = new AuthorizationHeaderImpl();
		// The setter's IllegalArgumentException becomes a ParseException at offset 0, so this
		// creator reports bad input only as ParseException.
		try {
			header.setAuthorization(scheme, authorization);
		} catch (IllegalArgumentException e) {
			throw new ParseException(e.getMessage(), 0);
		}
		return header;
	}

	public CSeqHeader createCSeqHeader(int sequenceNumber) throws IllegalArgumentException {
		CSeqHeaderImpl header = new CSeqHeaderImpl();
		header.setSequenceNumber(sequenceNumber);
		return header;
	}

	public ConnectionHeader createConnectionHeader(String token) throws IllegalArgumentException {
		return new ConnectionHeaderImpl(token);
	}

	public ContentEncodingHeader createContentEncodingHeader(String encoding) throws ParseException {
		ContentEncodingHeaderImpl header = new ContentEncodingHeaderImpl();
		header.setEncoding(encoding);
		return header;
	}

	public ContentLanguageHeader createContentLanguageHeader(Locale language) {
		ContentLanguageHeaderImpl header = new ContentLanguageHeaderImpl();
		header.setContentLanguage(language);
		return header;
	}

	/**
	 * A negative length throws IllegalArgumentException from setIntValue; zero is allowed.
	 */
	public ContentLengthHeader createContentLengthHeader(int contentLength) throws IllegalArgumentException {
		ContentLengthHeaderImpl header = new ContentLengthHeaderImpl();
		header.setContentLength(contentLength);
		return header;
	}

	public ContentTypeHeader createContentTypeHeader(String contentType, String contentSubType) throws ParseException {
		return mediaType(new ContentTypeHeaderImpl(), contentType, contentSubType);
	}

	public ExpiresHeader createExpiresHeader(int expires) throws IllegalArgumentException {
		ExpiresHeaderImpl header = new ExpiresHeaderImpl();
		header.setExpires(expires);
		return header;
	}

	/** Parses "name: value" with the header's own parser; a repeatable header gives its list. */
	public Header createHeader(String name, String value) throws ParseException {
		// For example, name "CSeq" and value "3" are parsed as the single line "CSeq: 3".
		return HeaderParser.parseRTSPHeader(name + ": " + value);
	}

	/** One header per line; a line that starts with a space or tab continues the one before. */
	public List<Header> createHeaders(String text) throws ParseException {
		// Collects header text in the pending string until a line that is not a continuation
		// closes it.
		List<Header> headers = new ArrayList<Header>();
		String header = null;
		// Splits at LF with an optional CR before it, so both CRLF and bare LF line ends are
		// accepted.
		for (String line : text.split("\r?\n")) {
			// A line starting with a space or tab is folded into the pending header after a
			// newline; with nothing pending it falls through and starts a header of its own.
			if (header != null && (line.startsWith(" ") || line.startsWith("\t"))) {
				header += "\n" + line;
				continue;
			}
			// A non-continuation line ends the pending header, which is parsed before the new line
			// is taken up.
			if (header != null) headers.add(HeaderParser.parseRTSPHeader(header));
			// A blank line leaves nothing pending, so "A: 1\r\n\r\nB: 2" gives two headers and the
			// blank line is skipped.
			header = line.trim().length() == 0 ? null : line;
		}
		// Parses the last pending header, which no later line closed.
		if (header != null) headers.add(HeaderParser.parseRTSPHeader(header));
		return headers;
	}

	public ProxyRequireHeader createProxyRequireHeader(String optionTag) throws ParseException {
		return optionTag(new ProxyRequireHeaderImpl(), optionTag);
	}

	public PublicHeader createPublicHeader(String optionTag) throws ParseException {
		return optionTag(new PublicHeaderImpl(), optionTag);
	}

	public RTPInfoHeader createRTPInfoHeader(String url, int sequence, int rtptime) throws ParseException {
		RTPInfoHeaderImpl header = new RTPInfoHeaderImpl();
		header.setURL(url);
		header.setSeq(sequence);
		header.setRtpTime(rtptime);
		return header;
	}

	public RequireHeader createRequireHeader(String optionTag) throws ParseException {
		return optionTag(new RequireHeaderImpl(), optionTag);
	}

	public ServerHeader createServerHeader(List<String> product) throws ParseException {
		return product(new ServerHeaderImpl(), product);
	}

	public SessionHeader createSessionHeader(String sessionID, int timeout) throws ParseException {
		// Checked here because setSessionId itself accepts null.
		if (sessionID == null) throw new ParseException("Session: null session id", 0);
		SessionHeaderImpl header = new SessionHeaderImpl();
		header.setSessionId(sessionID);
		// A negative timeout's IllegalArgumentException is rethrown as ParseException, so callers
		// catch one exception type.
		try {
			header.setTimeout(timeout);
		} catch (IllegalArgumentException e) {
			throw new ParseException(e.getMessage(), 0);
		}
		return header;
	}

	/**
	 * transportProtocol is the protocol ("RTP"). A null address and zero ttl, layers or
	 * ports are left out; sPort-ePort is the client port range. The cast type and the other
	 * parameters are set on the header afterwards.
	 */
	public TransportHeader createTransportHeader(String transportProtocol, String profile, String lowerTransport, String address, int ttl, int layers, int sPort, int ePort) throws ParseException {
		// Both are required because encodeBody writes them unconditionally; lowerTransport may be
		// null and is then left out of the encoding.
		if (transportProtocol == null || profile == null) throw new ParseException("Transport: null protocol or profile", 0);
		TransportHeaderImpl header = new TransportHeaderImpl();
		header.setTransportProtocol(transportProtocol);
		header.setProfile(profile);
		header.setLowerTransport(lowerTransport);
		// Parameters are only set for a non-null address and a positive ttl or layer count; zero
		// or negative means absent.
		if (address != null) header.setParameter(ParameterNames.DESTINATION, address);
		if (ttl > 0) header.setParameter(ParameterNames.TTL, ttl);
		if (layers > 0) header.setParameter(ParameterNames.LAYERS, layers);
		// The high port is only set together with a low port; sPort 5000 with ePort 0 encodes the
		// single port 5000 and no range.
		if (sPort > 0) {
			header.setClientPortLow(sPort);
			if (ePort > 0) header.setClientPortHigh(ePort);
		}
		return header;
	}

	public UnsupportedHeader createUnsupportedHeader(String optionTag) throws ParseException {
		return optionTag(new UnsupportedHeaderImpl(), optionTag);
	}

	public UserAgentHeader createUserAgentHeader(List<String> products) throws ParseException {
		return product(new UserAgentHeaderImpl(), products);
	}
}
