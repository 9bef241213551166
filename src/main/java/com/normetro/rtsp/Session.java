/*
 * Holds one RTSP session over a receiving and a sending Socket, with its session id, sequence
 * number, timeout and media properties. The header and message factories are static and are
 * created through RtspFactory when the first Session is built. createUDPSocketPair binds two
 * UDPSockets on adjacent loopback ports, drawn from a counter shared by all sessions, and connects
 * them to a remote port and the port above it. send writes a UTF-8 encoded Message only to a
 * connected TCPSocket or IcSSLSocket. endSession releases the sockets and notifies the
 * RTSPListener at most once.
 */
package com.normetro.rtsp;

import android.util.Log;

import com.elnotra.applets.bridgeapplet.IcSSLSocket;
import com.normetro.network.Socket;
import com.normetro.network.SocketListener;
import com.normetro.network.TCPSocket;
import com.normetro.network.UDPSocket;
import com.normetro.rtsp.header.HeaderFactory;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.MessageFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.util.Properties;

public class Session implements SocketListener {
	private final static String LOG_TAG = "Session";

	public static final String VIDEO_FMTP_PARAM = "video_fmtp";
	public static final String AUDIO_FMTP_PARAM = "audio_fmtp";
	public static final String VIDEO_FORMAT_PARAM = "video_format";
	public static final String AUDIO_FORMAT_PARAM = "audio_format";
	public static final String AUDIO_PTIME_PARAM = "audio_ptime";
	public static final String VIDEO_FRAMERATE_PARAM = "video_framerate";

	protected Socket m_recvSocket;
	protected Socket m_sendSocket;
	protected com.normetro.core.Thread m_thread;
	protected RTSPListener m_listener;

	protected String m_sessionId;
	protected int m_sessionTimeout;
	protected int m_seq;
	protected Properties m_properties;
	protected boolean m_interleaved;

	protected UDPSocket[] m_audioSocketPair;
	protected UDPSocket[] m_videoSocketPair;

	// Default interleaved channel ids
	protected static int AUDIO_CHANNEL_ID = 10;
	protected static int VIDEO_CHANNEL_ID = 0;

	// Some statics for running the dedicated UDP ports
	private static int m_startPort = 10000;

	protected static HeaderFactory m_headerFactory = null;
	protected static MessageFactory m_messageFactory = null;
	protected ByteBuffer m_videoHeaderBuffer;
	protected ByteBuffer m_audioHeaderBuffer;
	
	private SocketAddress	m_localAddr;
	private SocketAddress	m_remoteAddr;
	
	
	private boolean doLog = false;
	
	public Session(com.normetro.core.Thread thread, Socket recvSocket, Socket sendSocket, RTSPListener listener) {
		Session.init();

		m_thread = thread;

		m_recvSocket = recvSocket;
		m_sendSocket = sendSocket;
		m_seq = 1;

		m_sessionId = null;
		m_audioSocketPair = null;
		m_videoSocketPair = null;
		m_sessionTimeout = 60;

		m_listener = listener;
		m_properties = null;
		m_interleaved = false;
		
		// recvSocket must not be null; its addresses are kept so endSession can still log them.
		m_localAddr		= recvSocket.getLocalAddress();
		m_remoteAddr	= recvSocket.getRemoteAddress();
		
	}

	private static int getEndPort() {
		// The counter changes only in getStartPort, so this bound is fixed during one search: a
		// start of 10002 tries 10002, 10004 up to 10100, which is 50 pairs.
		return m_startPort + 100;
	}

	// Advances the shared start port, wrapping back to the base port near the top of the range
	private static int getStartPort() {
		m_startPort += 2;
		// The counter moves by 2 per call and, once it reaches 65500 (65536 minus 36), restarts at
		// 10000.
		if (m_startPort >= ((1 << 16) - 36)) {
			m_startPort = 10000;
		}
		return m_startPort;

	}

	protected static void init() {
		// If RtspFactory cannot load a class it returns null, so the next Session tries again.
		if (m_headerFactory == null) {
			m_headerFactory = RtspFactory.getInstance().createHeaderFactory();
		}

		if (m_messageFactory == null) {
			m_messageFactory = RtspFactory.getInstance().createMessageFactory();
		}
	}

	@Override
	public void connectEvent(Socket socket) {}

	protected UDPSocket[] createUDPSocketPair(InetSocketAddress addr) throws IOException {
		UDPSocket[] sockets = new UDPSocket[2];
		int port = getStartPort();

		while (port < getEndPort()) {
			try {
				sockets[0] = new UDPSocket(m_thread, this);

				sockets[0].connect(new InetSocketAddress("127.0.0.1", port), addr);

				// RTCP uses the port above RTP on both ends, e.g. remote 5004 gives 5005 and local
				// 10002 gives 10003.
				InetSocketAddress remoteRtcp = new InetSocketAddress(addr.getAddress(), addr.getPort() + 1);
				sockets[1] = new UDPSocket(m_thread, this);
				sockets[1].connect(new InetSocketAddress("127.0.0.1", port + 1), remoteRtcp);

			}
			catch (IOException e) {
				Log.d(LOG_TAG, "Session.createUDPSocketPair: Cannot bind RTP/RTCP socket: " + port, e);

				// Both halves are closed so a failed pair leaves no port bound, and the next try
				// keeps RTP and RTCP adjacent.
				if (sockets[0] != null) {
					sockets[0].disconnect();
					sockets[0] = null;
				}

				if (sockets[1] != null) {
					sockets[1].disconnect();
					sockets[1] = null;
				}
				port += 2;
				continue;
			}
			break;
		}

		// A successful pass breaks with both sockets set, so nulls here mean every port was tried.
		if ((sockets[0] == null) || (sockets[1] == null)) {
			Log.d(LOG_TAG, "Session.createUDPSocketPair: Cannot create RTP/RTCP socket pair");
			throw new IOException("Cannot create socket pair");
		}

		return sockets;
	}

	@Override
	public void disconnectEvent(Socket socket, IOException ex) {
	}

	public void endSession() {
		try {
			// The socket is disconnected only when it serves both directions; separate sockets are
			// only dropped.
			if (m_recvSocket == m_sendSocket) {
				if (m_recvSocket != null) {
					Log.d(LOG_TAG, "Session.endSession: disconnecting local: " + m_localAddr + " remote: " + m_remoteAddr);
					m_recvSocket.disconnect();
				}
			}

			m_recvSocket = null;
			m_sendSocket = null;

			// Repeating this is harmless, as UDPSocket.disconnect does nothing once its channel is
			// null.
			if (m_audioSocketPair != null) {
				m_audioSocketPair[0].disconnect();
				m_audioSocketPair[1].disconnect();
			}

			if (m_videoSocketPair != null) {
				m_videoSocketPair[0].disconnect();
				m_videoSocketPair[1].disconnect();
			}

			if (m_listener != null) {
				m_listener.rtspSessionEnded(this);
				// Cleared so a repeated endSession does not report the end twice.
				m_listener = null;
			}

			m_videoHeaderBuffer = null;
			m_audioHeaderBuffer = null;
			
		} catch ( Exception e ) {
			// Failures, including one from the listener, are logged and not rethrown.
			Log.e( LOG_TAG, "endSession() caught " + e );
		}

	}

	public Properties getProperties() {
		return m_properties;
	}

	public Socket getRecvSocket() {
		return m_recvSocket;
	}

	public String getSessionId() {
		return m_sessionId;
	}

	/**
	 * Datagrams arriving on the media pairs, which use this object as their listener, are dropped
	 * here.
	 */
	@Override
	public void readEvent(Socket socket, ByteBuffer data, InetSocketAddress remoteAddress) {}

	protected void send(Message message) throws IOException {
		// After endSession this fails; for any other socket type, or one that is not connected,
		// the call returns without sending.
		if (m_sendSocket == null) {
			throw new IOException("Session.send: Socket closed");
		}
		if (m_sendSocket instanceof TCPSocket) {
			TCPSocket sock = (TCPSocket)m_sendSocket;
			if (sock.isConnected()) {
				String out = message.encode();
				ByteBuffer out_buffer;
				
				if (doLog) {
					StringBuilder sb = new StringBuilder();
					sb.append("\n------------ TCP Send to: ");
					sb.append( sock.getRemoteAddress().getAddress().getHostAddress() ).append( ":" );
					sb.append( sock.getRemoteAddress().getPort()).append( " ------------------\n" ).append( out );
					Log.d( LOG_TAG, "Session.send: " + sb.toString());
				}
				
				// The whole encoded message is handed to the socket in a single send call.
				out_buffer = ByteBuffer.wrap(out.getBytes("UTF-8"));
				m_sendSocket.send(out_buffer);
			}
		}
		else if (m_sendSocket instanceof IcSSLSocket) {
			IcSSLSocket sock = (IcSSLSocket)m_sendSocket;
			if (sock.isConnected()) {
				String out = message.encode();
				ByteBuffer out_buffer;
				
				if (doLog) {
					StringBuilder sb = new StringBuilder();
					sb.append("\n------------ IcSSL Send to: ");
					sb.append( ((InetSocketAddress)sock.getRemoteAddress()).getAddress().getHostAddress() ).append( ":" );
					sb.append( ((InetSocketAddress)sock.getRemoteAddress()).getPort()).append( " ------------------\n" ).append( out );
					Log.d( LOG_TAG, "Session.send: " + sb.toString());
				}

				out_buffer = ByteBuffer.wrap(out.getBytes("UTF-8"));
				m_sendSocket.send(out_buffer);
			}
		}
	}

	public void setProperties(Properties properties) {
		m_properties = properties;
	}
}
