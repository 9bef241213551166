package com.normetro.rtsp;

import android.util.Log;

import com.normetro.mimemessage.SDPMessage;
import com.normetro.mimemessage.sdp.fields.SDPField;
import com.normetro.network.Socket;
import com.normetro.network.UDPSocket;
import com.normetro.rtsp.header.TransportHeader;
import com.normetro.rtsp.header.impl.TransportHeaderImpl;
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

/**
 * The RTSP server towards the local player: OPTIONS, DESCRIBE (an SDP written from the session
 * properties, asked of the listener when there are none), SETUP of the video and audio tracks
 * interleaved or on UDP to the player's client ports, PLAY (the first one starts the session,
 * later ones and PAUSE are commands for the listener) and TEARDOWN, which ends the session. The
 * media given to sourceData goes to the player on the track's channel, and is counted for the
 * statistics.
 */
public class ServerSession extends Session {
	private final static String LOG_TAG = "ServerSession";
	/**
	 * SETUP tells audio from video by whether the URL ends in AUDIO_CONTROL.
	 */
	private final static String VIDEO_CONTROL = "trackID=1";
	private final static String AUDIO_CONTROL = "trackID=2";

	// RTP packets given since the last resetStats, and in all
	public int m_nRxPkts;
	public int m_totalRxPkts;
	// Video frames (packets with the marker bit) given since the last resetStats
	public int m_nRxFrames;
	// Packets missing from the sequence or not sent on since the last resetStats
	public int m_nRxPktDropped;

	private boolean m_started;
	// The last RTP sequence number of each track, -1 before its first packet
	private int[] m_lastSeq;

	public ServerSession(com.normetro.core.Thread thread, Socket recvSocket, Socket sendSocket, RTSPListener listener,
			boolean interleaved) {
		super(thread, recvSocket, sendSocket, listener);
		m_interleaved = interleaved;
		m_started = false;
		// Indexed by RTPChannel ordinal; with -1 the first packet of a track counts no gap.
		m_lastSeq = new int[] { -1, -1 };
	}

	/**
	 * m_totalRxPkts is kept, and only the per-period counts restart.
	 */
	public void resetStats() {
		m_nRxPkts = 0;
		m_nRxFrames = 0;
		m_nRxPktDropped = 0;
	}

	/**
	 * Answers a request of the player; an answer goes out before the listener hears of the request.
	 */
	public void handleMessage(Message message, InetSocketAddress address) throws IOException, ParseException {
		if (!(message instanceof Request)) {
			Log.d(LOG_TAG, "ServerSession.handleMessage: not a request, ignored");
			return;
		}
		Request request = (Request) message;
		String method = request.getMethod();
		// The answer is OK unless a branch below replaces it.
		Response response = m_messageFactory.createResponse(Response.OK, request);

		if (method.equals("OPTIONS")) {
			response.addHeader(m_headerFactory.createHeader("Public", "OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN"));
		}
		else if (method.equals("DESCRIBE")) {
			// The listener gets one chance, during this call, to fill m_properties; if there are
			// still none, the answer is 503.
			if (m_properties == null) {
				m_listener.rtspSessionDescriptionNeeded(this);
			}
			if (m_properties == null) {
				response = m_messageFactory.createResponse(Response.SERVICE_UNAVAILABLE, request);
			}
			else {
				String base = request.getRequestURI();
				response.addHeader(m_headerFactory.createHeader("Content-Base", base.endsWith("/") ? base : base + "/"));
				response.addHeader(m_headerFactory.createContentTypeHeader("application", "sdp"));
				response.setMessageContent(describe());
			}
		}
		else if (method.equals("SETUP")) {
			response.addHeader(setup(request, address));
			if (m_sessionId == null) {
				// The id is made once, at the first SETUP, from the low 32 bits of the clock in
				// upper-case hex; later SETUPs reuse it.
				m_sessionId = Long.toHexString(System.nanoTime() & 0xFFFFFFFFL).toUpperCase();
			}
		}
		else if (!method.equals("PLAY") && !method.equals("PAUSE") && !method.equals("TEARDOWN")) {
			response = m_messageFactory.createResponse(Response.NOT_IMPLEMENTED, request);
		}

		// This comes after the branches, so the first SETUP's answer already carries the new id.
		if (m_sessionId != null) {
			response.addHeader(m_headerFactory.createSessionHeader(m_sessionId, m_sessionTimeout));
		}
		// The answer goes out before the listener is told, so the player has it before any media
		// or the end of the session.
		send(response);

		// Only the first PLAY starts the session; later PLAYs and PAUSE go to the listener as
		// commands.
		if (method.equals("PLAY") && !m_started) {
			m_started = true;
			m_listener.rtspSessionStarted(this);
		}
		else if (method.equals("PLAY") || method.equals("PAUSE")) {
			m_listener.rtspSessionCommandReceived(this, request);
		}
		else if (method.equals("TEARDOWN")) {
			// TEARDOWN ends the session only after its answer has been sent.
			endSession();
		}
	}

	/**
	 * Sets up the track the URL names, interleaved on this connection or on a new UDP pair towards
	 * the player's client ports, and gives the Transport of the answer.
	 */
	private TransportHeader setup(Request request, InetSocketAddress address) throws IOException, ParseException {
		// Any other URL sets up video.
		boolean audio = request.getRequestURI().endsWith(AUDIO_CONTROL);
		// Only the first transport the player offers is used.
		TransportHeaderImpl transport = ((TransportHeaderList) request.getHeader(TransportHeader.NAME)).getHeaders().get(0);
		TransportHeader reply;

		// Each SETUP sets the mode for the whole session, so the last SETUP decides it.
		m_interleaved = "TCP".equals(transport.getLowerTransport());
		if (m_interleaved) {
			String interleaved = transport.getParameter(ParameterNames.INTERLEAVED);
			// The player's channel is used when it gives one, e.g. "2-3" gives 2; otherwise the
			// track's default is used.
			int channel = (interleaved != null) ? Integer.parseInt(interleaved.split("-")[0])
					: audio ? AUDIO_CHANNEL_ID : VIDEO_CHANNEL_ID;
			// The frame header of the track's packets: '$', the channel, and the length set per packet
			ByteBuffer header = ByteBuffer.wrap(new byte[] { '$', (byte) channel, 0, 0 });
			if (audio) {
				m_audioHeaderBuffer = header;
			}
			else {
				m_videoHeaderBuffer = header;
			}
			reply = m_headerFactory.createTransportHeader("RTP", "AVP", "TCP", null, 0, 0, 0, 0);
			reply.setParameter(ParameterNames.INTERLEAVED, channel + "-" + (channel + 1));
		}
		else {
			// This is the player's RTP port; its RTCP port is taken as the next one.
			UDPSocket[] pair = createUDPSocketPair(new InetSocketAddress(address.getAddress(), transport.getClientPortLow()));
			if (audio) {
				m_audioSocketPair = pair;
			}
			else {
				m_videoSocketPair = pair;
			}
			reply = m_headerFactory.createTransportHeader("RTP", "AVP", null, null, 0, 0,
					transport.getClientPortLow(), transport.getClientPortLow() + 1);
			// The server ports are the ones the new sockets got: pair[0] for RTP, pair[1] for
			// RTCP.
			reply.setServerPortLow(pair[0].getLocalAddress().getPort());
			reply.setServerPortHigh(pair[1].getLocalAddress().getPort());
		}
		reply.setTransportType(TransportHeader.UNICAST);
		return reply;
	}

	private static SDPField field(String line) throws ParseException {
		// The field parser needs each line to end in CRLF.
		return SDPField.parseField(line + "\r\n");
	}

	/**
	 * The SDP of the tracks whose format the properties hold, with their other attributes.
	 */
	private String describe() throws ParseException {
		SDPMessage sdp = new SDPMessage();
		sdp.addGenericField(field("v=0"));
		// The session id in o= is the current time in seconds.
		sdp.addGenericField(field("o=- " + (System.currentTimeMillis() / 1000) + " 1 IN IP4 127.0.0.1"));
		sdp.addGenericField(field("s=Session"));
		sdp.addGenericField(field("t=0 0"));
		// The track controls below are then relative to the Content-Base of the answer.
		sdp.addSessionLevelField(field("a=control:*"));

		String[][] tracks = { { "video", VIDEO_CONTROL, "framerate" }, { "audio", AUDIO_CONTROL, "ptime" } };
		for (String[] track : tracks) {
			// A track is described only when its format is known; with no audio format property,
			// there is no audio m= line.
			String format = m_properties.getProperty(ClientSession.propertyName(track[0], "rtpmap"));
			if (format == null) {
				continue;
			}
			SDPMessage.MediaDescription media = new SDPMessage.MediaDescription();
			// The payload type is the first word of the format, e.g. "96 H264/90000" gives 96.
			media.addField(field("m=" + track[0] + " 0 RTP/AVP " + format.split(" ")[0]));
			media.addField(field("c=IN IP4 0.0.0.0"));
			// The third attribute is framerate for video and ptime for audio.
			for (String attribute : new String[] { "rtpmap", "fmtp", track[2] }) {
				String value = m_properties.getProperty(ClientSession.propertyName(track[0], attribute));
				if (value != null) {
					media.addField(field("a=" + attribute + ":" + value));
				}
			}
			media.addField(field("a=control:" + track[1]));
			sdp.addMediaDescription(media);
		}
		return sdp.encode();
	}

	/**
	 * Counts an RTP packet: a gap in its track's sequence counts as dropped packets, a video packet
	 * with the marker bit as a frame.
	 */
	private void count(RTSPListener.RTPChannel chan, ByteBuffer packet) {
		// A packet shorter than the 12-byte RTP header is not counted at all.
		if (packet.remaining() < 12) {
			return;
		}
		// Bytes 2 and 3 of the RTP header hold the sequence number.
		int seq = packet.getShort(packet.position() + 2) & 0xFFFF;
		// Modulo 2^16, so wrap-around is no loss: last 65535 and seq 1 give a gap of 1. A repeated
		// or reordered packet gives 0x8000 or more, which counts nothing.
		int gap = (seq - m_lastSeq[chan.ordinal()] - 1) & 0xFFFF;
		if (m_lastSeq[chan.ordinal()] >= 0 && gap < 0x8000) {
			m_nRxPktDropped += gap;
		}
		m_lastSeq[chan.ordinal()] = seq;
		m_nRxPkts++;
		m_totalRxPkts++;
		// The top bit of byte 1 is the RTP marker.
		if (chan == RTSPListener.RTPChannel.VIDEO && (packet.get(packet.position() + 1) & 0x80) != 0) {
			m_nRxFrames++;
		}
	}

	/**
	 * Sends a packet of the source to the player on the track's channel; a track the player did not
	 * set up is left out. The buffer itself is left as it is.
	 */
	public void sourceData(RTSPListener.RTPChannel chan, RTSPListener.ProtocolChannel protoChannel, ByteBuffer buffer) {
		// Only RTP is counted; RTCP goes out uncounted.
		if (protoChannel == RTSPListener.ProtocolChannel.RTP) {
			count(chan, buffer);
		}
		boolean video = (chan == RTSPListener.RTPChannel.VIDEO);
		try {
			if (m_interleaved) {
				ByteBuffer header = video ? m_videoHeaderBuffer : m_audioHeaderBuffer;
				if (header == null || m_sendSocket == null) {
					return;
				}
				// TCPSocket.send clears the buffer it is given, so the frame goes out in one of its own.
				ByteBuffer frame = ByteBuffer.allocate(4 + buffer.remaining());
				// The channel byte is the track's RTP channel plus 0 for RTP or 1 for RTCP.
				frame.put(header.duplicate()).put(1, (byte) (header.get(1) + protoChannel.ordinal()));
				// The length leaves out the 4-byte header, and duplicate() leaves the caller's
				// position untouched.
				frame.putShort(2, (short) buffer.remaining()).put(buffer.duplicate());
				((Buffer) frame).flip();
				m_sendSocket.send(frame);
			}
			else {
				UDPSocket[] pair = video ? m_videoSocketPair : m_audioSocketPair;
				if (pair != null) {
					// Index 0 of the pair is RTP and index 1 is RTCP.
					pair[protoChannel.ordinal()].send(buffer.duplicate());
				}
			}
		}
		catch (Exception e) {
			// An IOException has already ended the connection; a BufferOverflowException means the
			// player does not keep up, and the packet is dropped.
			m_nRxPktDropped++;
			Log.d(LOG_TAG, "ServerSession.sourceData: " + e);
		}
	}
}
