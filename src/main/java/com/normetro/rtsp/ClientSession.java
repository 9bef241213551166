package com.normetro.rtsp;

import android.util.Log;

import com.normetro.http.util.Base64;
import com.normetro.mimemessage.MIMEMessage;
import com.normetro.mimemessage.SDPMessage;
import com.normetro.mimemessage.sdp.fields.AttributeField;
import com.normetro.mimemessage.sdp.fields.MediaDescriptionField;
import com.normetro.mimemessage.sdp.fields.SDPField;
import com.normetro.network.Socket;
import com.normetro.rtsp.header.AuthorizationHeader;
import com.normetro.rtsp.header.CSeqHeader;
import com.normetro.rtsp.header.ExtensionHeader;
import com.normetro.rtsp.header.Header;
import com.normetro.rtsp.header.SessionHeader;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.TransportHeaderList;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;
import com.normetro.rtsp.message.Response;
import com.normetro.rtsp.util.ParameterNames;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.text.ParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * The RTSP client towards the camera relay: OPTIONS, DESCRIBE with the credentials (its SDP read
 * into the session properties), SETUP of each track interleaved on the one connection, then PLAY
 * when asked. The '$'-framed packets of the channels set up go to the listener's rtspData. A
 * failing answer ends the session and leaves its status code for GetErrorCode. In HTTP mode the
 * connection first carries an HTTP GET, and RTSP starts once its answer is 200.
 */
public class ClientSession extends Session {
	private final static String LOG_TAG = "ClientSession";

	private boolean m_httpMode;
	private boolean m_waitingHttp;
	private String m_addr;
	private int m_port;
	private String m_url;
	private AuthorizationHeader m_authorization;
	private String m_errorCode;

	// The method of each request sent and not answered yet, by its CSeq
	private HashMap<Integer, String> m_pending;

	// The tracks of the description left to set up, by their control URL
	private LinkedHashMap<String, RTSPListener.RTPChannel> m_tracks;

	// The interleaved RTP channel of each track set up (RTCP is the next one), -1 for none
	private int[] m_channels;

	public ClientSession(com.normetro.core.Thread thread, Socket recvSocket, Socket sendSocket, RTSPListener listener,
			boolean interleaved, boolean httpMode, String addr, int port) {
		super(thread, recvSocket, sendSocket, listener);
		m_interleaved = interleaved;
		m_httpMode = httpMode;
		m_waitingHttp = false;
		m_addr = addr;
		m_port = port;
		m_errorCode = null;
		m_pending = new HashMap<Integer, String>();
		m_tracks = new LinkedHashMap<String, RTSPListener.RTPChannel>();
		// Indexed by RTPChannel ordinal: AUDIO first, then VIDEO.
		m_channels = new int[] { -1, -1 };
	}

	/**
	 * The session property that holds a media's SDP attribute ("rtpmap" being its format), or null
	 * for an attribute that is not kept.
	 */
	static String propertyName(String media, String attribute) {
		// E.g. ("video", "rtpmap") builds "video_format" and ("audio", "fmtp") builds
		// "audio_fmtp"; the name is returned only when it is one of the six parameter constants.
		String name = media + "_" + (attribute.equals("rtpmap") ? "format" : attribute);
		return Arrays.asList(VIDEO_FORMAT_PARAM, VIDEO_FMTP_PARAM, VIDEO_FRAMERATE_PARAM, AUDIO_FORMAT_PARAM,
				AUDIO_FMTP_PARAM, AUDIO_PTIME_PARAM).contains(name) ? name : null;
	}

	/**
	 * Starts the session on the connected socket for url, with Basic credentials when a user is
	 * given.
	 */
	public void startClientSession(String url, String user, String password) throws IOException, ParseException {
		m_url = url;
		if (user != null) {
			// A null password is sent as empty, so the encoded text is "user:".
			String credentials = user + ":" + (password == null ? "" : password);
			m_authorization = m_headerFactory.createAuthorizationHeader("Basic", Base64.encodeBytes(credentials.getBytes("UTF-8")));
		}

		if (m_httpMode) {
			// waiting4HTTPresponse reports true from here until handleHttpResponse.
			m_waitingHttp = true;
			// Only the raw path of the URL is requested, and the Host is the address and port
			// given rather than the URL's.
			String get = "GET " + java.net.URI.create(url).getRawPath() + " HTTP/1.0\r\nHost: " + m_addr + ":" + m_port + "\r\n\r\n";
			m_sendSocket.send(ByteBuffer.wrap(get.getBytes("UTF-8")));
		}
		else {
			sendRequest("OPTIONS", null);
		}
	}

	public boolean waiting4HTTPresponse() {
		return m_waitingHttp;
	}

	/**
	 * The answer to the HTTP GET of HTTP mode: RTSP starts on 200, any other status ends the
	 * session.
	 */
	public void handleHttpResponse(int statusCode, com.normetro.http.message.Message message) {
		// Cleared first, so a failing status also ends the wait.
		m_waitingHttp = false;
		if (statusCode != 200) {
			fail(String.valueOf(statusCode));
			return;
		}
		// A failure to send is only logged, and the session then has nothing pending.
		try {
			sendRequest("OPTIONS", null);
		}
		catch (Exception e) {
			Log.d(LOG_TAG, "ClientSession.handleHttpResponse: " + e);
		}
	}

	public void startPlay() {
		sendCommand("PLAY");
	}

	/**
	 * Passes a command of the player (PLAY, PAUSE) on to the relay's session.
	 */
	public void sendCommand(Request request) {
		sendCommand(request.getMethod());
	}

	private void sendCommand(String method) {
		try {
			sendRequest(method, null);
		}
		catch (Exception e) {
			Log.d(LOG_TAG, "ClientSession.sendCommand: " + method + ": " + e);
		}
	}

	/**
	 * Sends a request for the session's URL, or for a track's, with the credentials, the session
	 * once there is one, and the header given.
	 */
	private void sendRequest(String method, String url, Header header) throws IOException, ParseException {
		Request request = m_messageFactory.createRequest(method, url == null ? m_url : url, m_seq);
		// Each request takes the next CSeq, and its method is kept so that the answer with the
		// same CSeq can be matched.
		m_pending.put(m_seq++, method);
		if (m_authorization != null) {
			request.addHeader(m_authorization);
		}
		if (m_sessionId != null) {
			// There is an id only once a SETUP answer has carried one.
			request.addHeader(m_headerFactory.createHeader(SessionHeader.NAME, m_sessionId));
		}
		if (header != null) {
			request.addHeader(header);
		}
		send(request);
	}

	private void sendRequest(String method, Header header) throws IOException, ParseException {
		sendRequest(method, null, header);
	}

	private void fail(String errorCode) {
		Log.d(LOG_TAG, "ClientSession: session failed: " + errorCode);
		m_errorCode = errorCode;
		endSession();
	}

	/**
	 * The relay's failing status code as text, or null.
	 */
	public String GetErrorCode() {
		return m_errorCode;
	}

	/**
	 * Takes the relay's answer to each request in turn: OPTIONS leads to DESCRIBE, DESCRIBE and
	 * each SETUP to the SETUP of the next track, the last SETUP to the listener's calls.
	 */
	public void handleMessage(Message message) throws IOException, ParseException {
		CSeqHeader cSeq = (CSeqHeader) message.getHeader(CSeqHeader.NAME);
		// Requests from the relay and answers with no CSeq or an unknown one give null. Removing
		// the entry means a repeated answer is ignored as well.
		String method = (cSeq == null || !(message instanceof Response)) ? null : m_pending.remove(cSeq.getSequenceNumber());
		if (method == null) {
			Log.d(LOG_TAG, "ClientSession.handleMessage: not an answer to a request sent, ignored");
			return;
		}

		Response response = (Response) message;
		// Any status outside 2xx ends the session, whatever the method was.
		if (response.getStatusCode() / 100 != 2) {
			fail(String.valueOf(response.getStatusCode()));
		}
		else if (method.equals("OPTIONS")) {
			sendRequest("DESCRIBE", m_headerFactory.createAcceptHeader("application", "sdp"));
		}
		else if (method.equals("DESCRIBE")) {
			try {
				readDescription(response);
			}
			catch (Exception e) {
				Log.d(LOG_TAG, "ClientSession.handleMessage: unusable description: " + e);
				// A null code: the session ends with no relay status to report.
				fail(null);
				return;
			}
			setupNextTrack();
		}
		else if (method.equals("SETUP")) {
			// readSetup must run first, because it removes the track just set up and
			// setupNextTrack then moves on to the next one.
			readSetup(response);
			setupNextTrack();
		}
	}

	/**
	 * Reads the SDP into the properties and the tracks to set up (the first video and audio
	 * ones), each at its control URL.
	 */
	private void readDescription(Response response) throws ParseException {
		ExtensionHeader contentBase = (ExtensionHeader) response.getHeader("Content-Base");
		// Relative control URLs resolve against Content-Base when the relay sends it, and against
		// the session URL otherwise.
		String base = (contentBase == null) ? m_url : contentBase.getValue();
		SDPMessage sdp = (SDPMessage) MIMEMessage.parseMessage(response.getMessageContent(), "application", "sdp", null);

		Properties properties = new Properties();
		for (SDPMessage.MediaDescription media : sdp.getMediaDescriptions()) {
			// Only the first m= field of each media description is read.
			String kind = ((MediaDescriptionField) media.getFields("m").get(0)).getMedia();
			RTSPListener.RTPChannel chan = kind.equals("video") ? RTSPListener.RTPChannel.VIDEO
					: kind.equals("audio") ? RTSPListener.RTPChannel.AUDIO : null;
			// Only the first video and the first audio description are kept; other kinds and later
			// descriptions of the same kind are skipped.
			if (chan == null || m_tracks.containsValue(chan)) {
				continue;
			}

			// With no a=control attribute, the track is set up at the base URL itself.
			String control = base;
			for (SDPField field : media.getFields("a")) {
				AttributeField attribute = (AttributeField) field;
				// An attribute without a value gives "".
				String value = (attribute.getParsedAttributeValue() == null) ? "" : attribute.getParsedAttributeValue().encode();
				String property = propertyName(kind, attribute.getAttributeField());
				if (attribute.getAttributeField().equals("control")) {
					control = value.startsWith("rtsp") ? value : value.equals("*") ? base
							: base + (base.endsWith("/") ? "" : "/") + value;
				}
				else if (property != null) {
					properties.setProperty(property, value);
				}
			}
			// Insertion order sets the SETUP order, and the map holds one track per control URL.
			m_tracks.put(control, chan);
		}
		// With neither video nor audio the description is rejected, and the DESCRIBE branch then
		// ends the session.
		if (m_tracks.isEmpty()) {
			throw new ParseException("no video or audio track", 0);
		}
		// The properties are replaced only after the whole description has been read.
		m_properties = properties;
	}

	private void setupNextTrack() throws IOException, ParseException {
		// Every track is set up, so the listener hears of the description, the start and the setup
		// completion, in that order.
		if (m_tracks.isEmpty()) {
			RTSPListener listener = m_listener;
			listener.rtspSessionDescriptionAvailable(this);
			listener.rtspSessionStarted(this);
			listener.rtspSessionSetupCompleted(this);
			return;
		}

		// This is the oldest track left. readSetup takes the same one when its answer comes, so
		// only one SETUP is outstanding at a time.
		Map.Entry<String, RTSPListener.RTPChannel> track = m_tracks.entrySet().iterator().next();
		int channel = (track.getValue() == RTSPListener.RTPChannel.VIDEO) ? VIDEO_CHANNEL_ID : AUDIO_CHANNEL_ID;
		TransportHeader transport = m_headerFactory.createTransportHeader("RTP", "AVP", "TCP", null, 0, 0, 0, 0);
		transport.setTransportType(TransportHeader.UNICAST);
		// E.g. channel 0 asks for "0-1": RTP on 0 and RTCP on 1.
		transport.setParameter(ParameterNames.INTERLEAVED, channel + "-" + (channel + 1));
		sendRequest("SETUP", track.getKey(), transport);
	}

	/**
	 * Takes the session and the interleaved channels that the relay gave the track set up.
	 */
	private void readSetup(Response response) {
		Map.Entry<String, RTSPListener.RTPChannel> track = m_tracks.entrySet().iterator().next();
		m_tracks.remove(track.getKey());

		SessionHeader session = (SessionHeader) response.getHeader(SessionHeader.NAME);
		if (session != null) {
			m_sessionId = session.getSessionId();
			// A timeout of 0 or less keeps the current one.
			if (session.getTimeout() > 0) {
				m_sessionTimeout = session.getTimeout();
			}
		}

		int channel = (track.getValue() == RTSPListener.RTPChannel.VIDEO) ? VIDEO_CHANNEL_ID : AUDIO_CHANNEL_ID;
		TransportHeaderList transport = (TransportHeaderList) response.getHeader(TransportHeader.NAME);
		// Only the first transport of the answer is read.
		String interleaved = (transport == null) ? null : transport.getHeaders().get(0).getParameter(ParameterNames.INTERLEAVED);
		if (interleaved != null) {
			// The relay's channel replaces the one asked for; e.g. "2-3" gives 2, and RTCP is then
			// taken as 3.
			channel = Integer.parseInt(interleaved.split("-")[0]);
		}
		m_channels[track.getValue().ordinal()] = channel;
	}

	/**
	 * The track whose RTP or RTCP channel the interleaved channel id is, or null.
	 */
	private RTSPListener.RTPChannel channelOf(int id) {
		for (RTSPListener.RTPChannel chan : RTSPListener.RTPChannel.values()) {
			int rtp = m_channels[chan.ordinal()];
			// rtp + 1 is the RTCP channel of the same track.
			if (rtp >= 0 && (id == rtp || id == rtp + 1)) {
				return chan;
			}
		}
		return null;
	}

	public boolean ValidChannelID(byte nChan) {
		// Masked so that ids 128 to 255 compare as positive rather than as negative bytes.
		return channelOf(nChan & 0xFF) != null;
	}

	/**
	 * Takes one '$'-framed packet, from its '$' to the buffer's limit, and hands the packet after
	 * its 4-byte frame header to rtspData.
	 */
	@Override
	public void readEvent(Socket socket, ByteBuffer data, InetSocketAddress remoteAddress) {
		// The buffer's position must be at the '$'; the byte after it is the channel id.
		int id = data.get(data.position() + 1) & 0xFF;
		RTSPListener.RTPChannel chan = channelOf(id);
		// Packets on channels that were not set up, or arriving when there is no listener, are
		// dropped.
		if (chan == null || m_listener == null) {
			return;
		}
		((Buffer) data).position(data.position() + 4);
		m_listener.rtspData(this, chan, (id == m_channels[chan.ordinal()]) ? RTSPListener.ProtocolChannel.RTP
				: RTSPListener.ProtocolChannel.RTCP, data);
	}
}
