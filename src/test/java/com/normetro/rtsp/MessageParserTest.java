/*
 * Tests the RTSP MessageParser and the factories from RtspFactory. parseStream turns a run of text
 * into requests and responses with typed headers, and reports how many characters it used. It
 * gives null when the last message is not complete. Each parsed message must encode back to its
 * exact text, and the factories must build the same text from method, URL and CSeq. A start line
 * or known header that does not parse must raise ParseException.
 */
package com.normetro.rtsp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.normetro.rtsp.header.ContentTypeHeader;
import com.normetro.rtsp.header.ExtensionHeader;
import com.normetro.rtsp.header.SessionHeader;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.UserAgentHeader;
import com.normetro.rtsp.header.impl.RTPInfoHeaderImpl;
import com.normetro.rtsp.header.impl.RTPInfoHeaderList;
import com.normetro.rtsp.header.impl.TransportHeaderList;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.List;

/** MessageParser (it logs through android.util.Log, hence Robolectric). */
@RunWith(RobolectricTestRunner.class)
public class MessageParserTest {
	/**
	 * Used in the request lines and Content-Base, with /trackID=1 added for the track in SETUP and
	 * RTP-Info.
	 */
	private static final String URL = "rtsp://127.0.0.1:8554/live.sdp";
	/**
	 * The DESCRIBE body; its length is written as Content-Length, so the parser reads exactly this
	 * much after the blank line.
	 */
	private static final String SDP = "v=0\r\no=- 1 1 IN IP4 127.0.0.1\r\ns=live\r\nm=video 0 RTP/AVP 96\r\na=control:trackID=1\r\n";
	/**
	 * Four messages in turn: a request with User-Agent, a response with a body, a SETUP with
	 * interleaved transport, and a response with Session and RTP-Info.
	 */
	private static final String[] MESSAGES = {
		"OPTIONS " + URL + " RTSP/1.0\r\nCSeq: 1\r\nUser-Agent: LibVLC/3.0.9 (LIVE555 Streaming Media v2020.01.19)\r\n\r\n",
		"RTSP/1.0 200 OK\r\nCSeq: 2\r\nContent-Base: " + URL + "/\r\nContent-Type: application/sdp\r\nContent-Length: " + SDP.length() + "\r\n\r\n" + SDP,
		"SETUP " + URL + "/trackID=1 RTSP/1.0\r\nCSeq: 3\r\nTransport: RTP/AVP/TCP;unicast;interleaved=0-1\r\n\r\n",
		"RTSP/1.0 200 OK\r\nCSeq: 4\r\nSession: 12345678;timeout=60\r\nRTP-Info: url=" + URL + "/trackID=1;rtptime=3000000000;seq=17\r\n\r\n",
	};

	@Test
	public void parsesAndEncodesASession() throws Exception {
		// The leading CRLF is skipped but still counted, so the consumed count equals the whole
		// text length.
		String text = "\r\n" + String.join("", MESSAGES);
		MessageParser parser = new MessageParser();
		List<Message> messages = parser.parseStream(text);
		assertEquals(text.length(), parser.getCharsConsumed());
		assertEquals(4, messages.size());

		Request options = (Request) messages.get(0);
		assertEquals("OPTIONS", options.getMethod());
		// The first token from getProduct's iterator is the product name before the '/'.
		assertEquals("LibVLC", ((UserAgentHeader) options.getHeader("user-agent")).getProduct().next());

		Response describe = (Response) messages.get(1);
		assertEquals(200, describe.getStatusCode());
		ContentTypeHeader type = (ContentTypeHeader) describe.getHeader("Content-Type");
		assertEquals("application/sdp", type.getContentType() + "/" + type.getContentSubType());
		assertEquals(SDP.length(), describe.getContentLength().getContentLength());
		assertEquals(SDP, describe.getMessageContent());
		// Content-Base has no typed header class, so an ExtensionHeader keeps its value as
		// written.
		assertEquals(URL + "/", ((ExtensionHeader) describe.getHeader("Content-Base")).getValue());

		TransportHeader transport = ((TransportHeaderList) messages.get(2).getHeader("Transport")).getHeaders().get(0);
		// The transport value splits at '/' and ';' into protocol, profile, lower transport and
		// type, and interleaved stays the raw string "0-1".
		assertEquals("RTP/AVP/TCP/unicast", transport.getTransportProtocol() + "/" + transport.getProfile() + "/" + transport.getLowerTransport() + "/" + transport.getTransportType());
		assertEquals("0-1", transport.getParameter("interleaved"));

		Response play = (Response) messages.get(3);
		SessionHeader session = (SessionHeader) play.getHeader("Session");
		assertEquals("12345678", session.getSessionId());
		// The timeout after ';' is parsed into a number apart from the session id.
		assertEquals(60, session.getTimeout());
		RTPInfoHeaderImpl rtpInfo = ((RTPInfoHeaderList) play.getHeader("RTP-Info")).getHeaders().get(0);
		assertEquals(URL + "/trackID=1", rtpInfo.getURL());
		assertEquals(17, rtpInfo.getSeq());
		// getRtpTime gives an int, so 3000000000 wraps: 3000000000 − 4294967296 = −1294967296, and
		// the expected value is built by the same cast.
		assertEquals((int) 3000000000L, rtpInfo.getRtpTime());

		for (int i = 0; i < MESSAGES.length; i++) {
			assertEquals(MESSAGES[i], messages.get(i).encode());
		}
	}

	/** RtspFactory loads both factories by name; they build a request and its response. */
	@Test
	public void factoriesBuildRequestAndResponse() throws Exception {
		// createRequest takes method, URL and CSeq, and the header factory parses the Transport
		// value text, so together they rebuild the third message exactly.
		Request setup = RtspFactory.getInstance().createMessageFactory().createRequest("SETUP", URL + "/trackID=1", 3);
		setup.addHeader(RtspFactory.getInstance().createHeaderFactory().createHeader("Transport", "RTP/AVP/TCP;unicast;interleaved=0-1"));
		assertEquals(MESSAGES[2], setup.encode());

		// The response takes CSeq 3 from the request and its reason phrase from code 454, and
		// setMessageContent adds Content-Length 1.
		Response response = RtspFactory.getInstance().createMessageFactory().createResponse(Response.SESSION_NOT_FOUND, setup);
		response.setMessageContent("x");
		assertEquals("RTSP/1.0 454 Session Not Found\r\nCSeq: 3\r\nContent-Length: 1\r\n\r\nx", response.encode());
	}

	/**
	 * A start line or known header that does not parse refuses the text; a line that is no header
	 * at all is dropped; a body not yet complete leaves the message for the next call.
	 */
	@Test
	public void refusesMalformedTextAndWaitsForTheBody() throws Exception {
		// Refused in turn: a non-numeric status, version 2.0, an HTTP version in an RTSP request,
		// a URL with one slash, a non-numeric CSeq, and an unknown Session parameter.
		for (String bad : new String[] { "RTSP/1.0 abc OK\r\nCSeq: 1\r\n\r\n", "OPTIONS * RTSP/2.0\r\nCSeq: 1\r\n\r\n",
				"PLAY " + URL + " HTTP/1.0\r\nCSeq: 1\r\n\r\n", "OPTIONS rtsp:/h RTSP/1.0\r\n\r\n", "OPTIONS * RTSP/1.0\r\nCSeq: x\r\n\r\n",
				"RTSP/1.0 200 OK\r\nSession: 1;foo=2\r\n\r\n" }) {
			try {
				new MessageParser().parseStream(bad);
				fail(bad);
			} catch (ParseException expected) {
			}
		}

		MessageParser parser = new MessageParser();
		// parse handles a single message and drops the line without ':', so the encoding keeps
		// only CSeq.
		Message options = parser.parse("OPTIONS * RTSP/1.0\r\nno header\r\nCSeq: 5\r\n\r\n");
		assertEquals("OPTIONS * RTSP/1.0\r\nCSeq: 5\r\n\r\n", options.encode());

		// With one body character missing, the body is short of its Content-Length, so null comes
		// back and nothing is consumed.
		assertNull(parser.parseStream(MESSAGES[1].substring(0, MESSAGES[1].length() - 1)));
		assertEquals(0, parser.getCharsConsumed());
	}
}
