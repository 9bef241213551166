/*
 * Runs URLParser and HeaderParser over sample text. Good input must encode back to the same text
 * and expose the expected fields; malformed input must throw ParseException.
 */
package com.normetro.rtsp.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.normetro.rtsp.address.HostPort;
import com.normetro.rtsp.address.RtspURLImpl;
import com.normetro.rtsp.header.AcceptHeader;
import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.AcceptHeaderList;
import com.normetro.rtsp.header.impl.ContentLanguageHeaderList;
import com.normetro.rtsp.header.impl.TransportHeaderList;

import org.junit.Test;

import java.text.ParseException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;

/** The URL and header parsers. */
public class ParserTest {

	/** rtsp URLs keep their "//" and a control path such as "/live.sdp/trackID=1"; others are refused. */
	@Test
	public void urls() throws Exception {
		// These cover a port, an rtsps URL with a bracketed IPv6 host and a trailing slash, and a
		// URL with no path.
		for (String url : new String[] { "rtsp://cam.local:554/live.sdp/trackID=1", "rtsps://[::1]/", "rtsp://10.0.0.1" }) {
			assertEquals(url, new URLParser(url).parse().toString());
		}
		assertEquals("/live.sdp/trackID=1", ((RtspURLImpl) new URLParser("rtsp://h/live.sdp/trackID=1").parse()).getPath());
		// Refused in turn: a missing "//", a non-numeric port, an empty host and an upper-case
		// scheme; fail names any that parse.
		for (String bad : new String[] { "rtsp:host/a", "rtsp://h:x/a", "rtsp:///a", "RTSP://h/a" }) {
			try {
				new URLParser(bad).parse();
				fail(bad);
			} catch (ParseException expected) {
			}
		}

		// Equal hosts and host:port pairs hash alike; two empty ones are equal.
		HostPort a = ((RtspURLImpl) new URLParser("rtsp://Cam:554/a").parse()).getHostPort();
		HostPort b = ((RtspURLImpl) new URLParser("rtsp://cam:554/b").parse()).getHostPort();
		// "Cam" and "cam" with the same port collapse to one set entry, so host comparison ignores
		// case.
		assertEquals(1, new HashSet<>(Arrays.asList(a, b)).size());
		assertEquals(1, new HashSet<>(Arrays.asList(a.getHost(), b.getHost())).size());
		assertEquals(new HostPort(), new HostPort());
	}

	/** Header values and lists, parsed and encoded again. */
	@Test
	public void headers() throws Exception {
		// Covers a parameter without a value, a comma list, parenthesised comments, a port range
		// beside a single port, a q-value and an unknown header name.
		String[] same = { "Content-Type: application/sdp;foo", "Public: OPTIONS, DESCRIBE, SETUP", "Server: (c) Cam/1.2 (x)",
				"Transport: RTP/AVP;unicast;client_port=5000-5001;server_port=6000", "Accept: application/sdp, text/*;q=0.5",
				"Session: abc", "Expires: 30", "X-Any: some thing" };
		for (String text : same) {
			assertEquals(text + "\r\n", HeaderParser.parseRTSPHeader(text).toString());
		}

		// same[3] is the Transport line: client_port 5000-5001 gives a high port of 5001, while
		// the single server_port gives -1.
		TransportHeader transport = ((TransportHeaderList) HeaderParser.parseRTSPHeader(same[3])).getHeaders().get(0);
		assertEquals(5001, transport.getClientPortHigh());
		assertEquals(-1, transport.getServerPortHigh());
		AcceptHeader accept = ((AcceptHeaderList) HeaderParser.parseRTSPHeader(same[4])).getHeaders().get(1);
		assertEquals(0.5f, accept.getQValue(), 0);
		ContentLanguageHeaderList languages = (ContentLanguageHeaderList) HeaderParser.parseRTSPHeader("Content-Language: fr");
		assertEquals(new Locale("fr"), languages.getHeaders().get(0).getContentLanguage());
		// A header folded with CRLF reads as one line.
		assertEquals("Public: OPTIONS, DESCRIBE\r\n", HeaderParser.parseRTSPHeader("Public: OPTIONS,\r\n DESCRIBE").toString());

		// Each must throw: non-numeric ports, a negative expiry, an empty CSeq, a non-numeric
		// timeout, a level parameter on Accept-Language, an empty Server, a Content-Length above
		// the int range, and a line with no colon.
		for (String bad : new String[] { "Transport: RTP/AVP;client_port=a-b", "Expires: -1", "CSeq: ", "Session: 1;timeout=x",
				"Accept-Language: da;level=1", "Server:", "Content-Length: 99999999999", "no colon" }) {
			try {
				Header header = HeaderParser.parseRTSPHeader(bad);
				fail(bad + " gave " + header);
			} catch (ParseException expected) {
			}
		}
	}
}
