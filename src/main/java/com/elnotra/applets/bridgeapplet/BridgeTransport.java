package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import com.normetro.core.Timer;
import com.normetro.core.TimerListener;
import com.normetro.http.message.Request;
import com.normetro.http.message.Response;
import com.normetro.http.util.Base64;
import com.normetro.network.ListenSocket;
import com.normetro.network.ListenSocketListener;
import com.normetro.network.Socket;
import com.normetro.network.SocketListener;
import com.normetro.network.TCPSocket;
import com.normetro.rtsp.ClientSession;
import com.normetro.rtsp.MessageParser;
import com.normetro.rtsp.RTSPListener;
import com.normetro.rtsp.ServerSession;
import com.normetro.rtsp.Session;
import com.normetro.rtsp.message.Message;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.text.ParseException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class BridgeTransport implements ListenSocketListener, SocketListener, RTSPListener, 
	TimerListener {

	private static final String LOG_TAG = "BridgeTransport";
	/**
	 * When false most debug logging is skipped; Log.e calls and a few unconditional Log.d calls
	 * still run.
	 */
	private boolean 		doLog = false;
	/**
	 * Period of the repeating statistics timer, 60,000 ms; rates in timerEvent divide by the time
	 * actually elapsed since resetStats, not by this constant.
	 */
	private final int 		STATS_TIMER = 1 * 60 * 1000;
	/**
	 * Call-setup timeout in ms: timerEvent reports an error if either side has not started its
	 * session 50 s after the timer is created in start or startClientSession.
	 */
	private final int 		MAX_CALLSETUP_TIME = 50000;
	private final int 		MIN_RECONNECT_TIME = 1 * 60 * 1000; // minimum reconnect interval
	/**
	 * Bounds both the per-session retry budget m_nReconnectTries and the lifetime count
	 * m_totalReconnects checked by Reconnect.
	 */
	private final int 		MAX_RECONNECTS = 3;
	private final int       MIN_FRAMERATE = 5;
	private final int       ZEROPKT2RECONNECT_DURATION = 15000; 

	/**
	 * Size of the loopback port range tried by startLocalListen: ports 5540 through 6339.
	 */
	private final int 		MAX_LISTEN_PORTS = 800;
	private com.normetro.core.Thread m_thread;
	private BridgeTransportListener m_bridgeUser;
	private String			m_appName;
	private String			m_version;
	private ListenSocket	m_listenSocket;
	private int				m_listenPort;
	private String			m_user;
	private String			m_password;
	/**
	 * When set and HTTP mode is off, the client socket dials the proxy's listen address, and
	 * connectEvent registers the local port with the real server host and port.
	 */
	private FwdProxyControl m_fwdProxyControl;

	/**
	 * GET and POST halves of an HTTP-tunnelled player connection, paired by cookie in
	 * handleServerHTTP.
	 */
	private HttpSession		m_httpServerGETSession;
	private HttpSession		m_httpServerPOSTSession;
	
	/**
	 * Session toward the camera or relay; its receive socket is how readEvent and disconnectEvent
	 * recognise camera-side traffic.
	 */
	private ClientSession	m_clientRTSPSession;
	/**
	 * Session toward the local player, created on the player's first RTSP read or after a POST
	 * whose cookie matches the GET session's.
	 */
	private ServerSession	m_serverRTSPSession;
	private String			m_rtspURL;
	private String          m_rtspPath;  // this is what the quicktime player would see, like "/axis/..." or "/live.sdp"
	/**
	 * Repeating statistics timer, created when the camera session starts and dropped when any
	 * session ends.
	 */
	private Timer			m_statsTimer;
	/**
	 * Repeating 100 ms timer for delayed start; it only acts once m_bManualStartActivated is true.
	 */
	private Timer			m_startTimer;
	/**
	 * Localized strings looked up by key for status messages.
	 */
	private HashMap<String, String> mStringHashMap;
	boolean     			m_bManualStartActivated;

	/**
	 * True selects HTTP mode: the ClientSession gets its HTTP flag, the forward proxy is bypassed,
	 * and replies go to handleHttpGETresponse while the session waits for one.
	 */
	private boolean			m_useget;
	private String			m_serverHost;
	private int				m_serverPort;
	
	/**
	 * Set when the camera session starts, cleared when it ends or a new client socket opens; with
	 * m_bServerConnected it chooses error and timeout texts.
	 */
	private boolean			m_bClientConnected;
	private boolean			m_bServerConnected;
	private boolean			m_bPaused;
	/**
	 * True only while a retry's endSession runs, so DisconnectErrorCallback and the status in
	 * rtspSessionEnded stay silent for that teardown.
	 */
	private boolean			m_bReconnecting;
	private Timer         	m_MaxCallSetupWaitTimer;
	/**
	 * Retries left for the current camera session; refilled to MAX_RECONNECTS on each session
	 * start and zeroed by stop.
	 */
	private int				m_nReconnectTries;
	private int				m_lowFrameRateErrorCount;
	private int				m_zeroPktErrorCount;
	/**
	 * Time of the last zero-packet reconnect; such reconnects are kept at least MIN_RECONNECT_TIME
	 * apart.
	 */
	private Date			m_lastReconnectTime;
	/**
	 * Reconnect calls that went ahead over this object's lifetime; nothing in this class lowers
	 * it, so once it reaches three Reconnect only reports an error.
	 */
	private int				m_totalReconnects;
	/**
	 * In min-error mode, limits ReadyCallback to the first completed setup after start.
	 */
	private boolean			m_bReadyCallbackDone;
	/**
	 * The same mode also keeps endSession from being called on the player and HTTP sessions in
	 * stop, disconnectEvent and rtspSessionEnded.
	 */
	private boolean			m_bMinErrCallbackMode; // do not tear down anything upon error callback
	private String          partialData;  // the (TCP mode) socket chopped an interleaved message in the middle, save it here
	
	// statistics
	private int				m_numHandleRTSPcalled;
	/**
	 * Counters for the current stats interval, zeroed by resetStats; of these only
	 * m_totalRxMediaBytes feeds the reported Kbps.
	 */
	private int				m_totalHandleRTSPRxBytes;
	private int				m_peakClientRxBufferSize;
	private int				m_numMediaPktRx;
	private int				m_totalRxMediaBytes;
	private int				m_numCorruptedData;
	/**
	 * Start of the current stats interval; timerEvent divides counts by the milliseconds since it.
	 */
	private Date			m_lastStatsTime;
	
	// for re-starting session
	private boolean			m_bStopped;
	

	/**
	 * Stores the owning thread, the listener for status, error, ready and reconnect callbacks, the
	 * stream name used in logs and the string table; no socket opens until start.
	 */
	public BridgeTransport(com.normetro.core.Thread thread, BridgeTransportListener bridgeUser, String name,
							String version, HashMap<String, String> strHashMap)
	{
		m_thread = thread;
		m_bridgeUser = bridgeUser;
		m_appName = name;
		m_version = version;
		mStringHashMap = strHashMap;
		
		m_listenSocket = null;
		m_listenPort = 0;
		m_fwdProxyControl = null;

		m_httpServerGETSession = null;
		m_httpServerPOSTSession = null;

		m_clientRTSPSession = null;
		m_serverRTSPSession = null;
		m_rtspURL = null;
		m_statsTimer = null;
		m_startTimer = null;
		m_bManualStartActivated = false;
		m_bClientConnected = false;
		m_bServerConnected = false;
		m_bPaused = false;
		m_bReconnecting = false;
		m_MaxCallSetupWaitTimer = null;
		// Starts with a full retry budget, so a camera-side drop before the first session start
		// can still retry.
		m_nReconnectTries = MAX_RECONNECTS;
		m_lowFrameRateErrorCount = 0;
		m_zeroPktErrorCount = 0;
		m_lastReconnectTime = new Date();
		m_totalReconnects = 0;
		m_bReadyCallbackDone = false;
		m_bMinErrCallbackMode = false;
		partialData = null;
		
		m_bStopped = false;
	}

	/**
	 * Picks one user-facing error from the connection state: not yet connected to the camera,
	 * camera connected but no player, or both connected. Nothing is reported after stop or during
	 * a retry teardown.
	 */
	private void DisconnectErrorCallback(String errCode)
	{
		if (doLog) Log.d(LOG_TAG, "calling DisconnectErrorCallback"
    							+ " stream:" + m_appName
								+ " bClientConnected:" + m_bClientConnected
								+ " bServerConnected:" + m_bServerConnected
								+ " bReconnecting:" + m_bReconnecting);
		
		if (m_bStopped || m_bReconnecting) return;

		if( !m_bClientConnected ) // disconnected before successful connected to camera
		{
			if (errCode != null) {
				// An error code containing "406" gets the privacy-mode text: "406" gives that
				// message, while "503" gives the generic connect error.
				if (errCode.indexOf("406") == -1) {
					m_bridgeUser.ErrorCallback("Cannot connect to camera. Try again later.");
					if (doLog) {
						Log.d(LOG_TAG, "Unable to connect to camera. (error code: " + errCode);
					}
				} else {
					m_bridgeUser.ErrorCallback("Camera is in privacy mode. Try again after privacy is turned off.");
				}
			} else {
				m_bridgeUser.ErrorCallback("Cannot connect to camera. Retry later.");
			}
		}
		else if( m_bClientConnected && !m_bServerConnected ) // disconnected during camera --> quicktime
		{
			// In min-error mode a camera-side drop while no player is connected is only logged.
			if (!m_bMinErrCallbackMode) {
				m_bridgeUser.ErrorCallback("Session terminated by remote system while waiting for player. Try again later.");
			} else if (doLog) {
				Log.d(LOG_TAG, "DisconnectErrorCallback ignored error callback while server is not connected.");
			}
		}
		else
		{
			m_bridgeUser.ErrorCallback("Session terminated by remote system. Try again later.");
		}
	}	
	
	/**
	 * Ends the camera session and opens a new client socket; the stats timer calls this on
	 * zero-packet intervals. It is limited by the lifetime total, after which an error is
	 * reported, and by the per-session tries, which when zero make it do nothing.
	 */
	private void Reconnect()
	{
		if (m_bStopped) return;
		
		if (m_totalReconnects >= MAX_RECONNECTS) {
			Log.d(LOG_TAG, "BridgeTransport.Reconnect: reached MAX Total Reconnect retries. Stop trying.");
			m_bridgeUser.ErrorCallback("Unable to play video. This may be due to a poor network connection to your camera, PC or home router. Adjust your video bandwidth.");
			return;
		}
		
		if( m_nReconnectTries > 0 )
		{
			m_nReconnectTries--;
			
			Log.d(LOG_TAG, "BridgeTransport.Reconnect: end existing client session & Reconnecting..." + m_appName + "\n\n");
			// Raising m_bReconnecting around endSession keeps any session-ended handling that
			// endSession triggers from reporting an error.
			m_bReconnecting = true;
			m_clientRTSPSession.endSession();
			m_bReconnecting = false;
			m_bClientConnected = false;
			m_totalReconnects++;
			startClientSession();
			m_bridgeUser.StatusCallback(mStringHashMap.get("strConnectingSecurely"));
		}
	}


	/**
	 * Without a camera session no channel is valid, so every '$' frame then counts as corrupt and
	 * triggers a jump.
	 */
	private boolean ValidChannelID(byte nChan)
	{
		if (m_clientRTSPSession!= null) {
			return m_clientRTSPSession.ValidChannelID(nChan);
		} else {
			return false;
		}
	}
	
	
	/**
	 * Consumes a buffer from its position: whole '$'-framed media packets go to the camera
	 * session's readEvent, anything else to decodeRTSPMessage as RTSP text. Corrupt framing is
	 * skipped with jumpToData, and an incomplete packet stops the loop with the position left at
	 * its '$' so those bytes are not consumed.
	 */
	private void handleRTSP(Socket socket, InetSocketAddress address, ByteBuffer buffer, 
							boolean newSession, boolean bHttpBase64)
	{
		
		try {
			m_numHandleRTSPcalled++;
			m_totalHandleRTSPRxBytes += buffer.remaining();
			if (buffer.remaining() > m_peakClientRxBufferSize) 
				m_peakClientRxBufferSize = buffer.remaining();

			// limit # of consecutive jumps
			int nTryJump = 5; 
			long jumpStartPos = -1;// position to start jumping
			// A '$' frame needs a 4-byte header plus at least one payload byte, so four or fewer
			// bytes are left for a later read.
			while( buffer.remaining() > 4 ) {
				// The budget shrinks on every pass, valid packets included, so a failed frame can
				// continue the loop only during the first four passes.
				nTryJump--;
				int nRemaining = buffer.remaining();

				// More than 30000 unread bytes means reading has fallen behind; jumpToData skips
				// ahead, aggressively once above 20000.
				if (nRemaining > 30000) {
					// buffer full, try jump ahead to recover
					Log.d(LOG_TAG, "BridgeTransport.handleRTSP: buffer becoming full. Jump ahead. remaining=" + buffer.remaining());
					
					// jumpStartPos keeps where skipping began, so the next valid packet can log
					// how many bytes were skipped.
					if (jumpStartPos<0) {
						jumpStartPos = buffer.position(); // save
					}

					boolean jumpSuccess = jumpToData(buffer);

					if (jumpSuccess && nTryJump > 0) {
						continue;
					} else {
						return;
					}
				} 
				
				int nMark = buffer.position();
				if ( buffer.get(nMark) == (byte)'$' ) {
					// Interleaved header is '$', a channel byte, then a big-endian 16-bit length;
					// bytes 0x05 0xDC give 5*256+220 = 1500, and the whole frame is 1504 bytes.
					int mediaPktLen = (buffer.get(nMark+2) & 0xFF) * 256 + (buffer.get(nMark+3) & 0xFF);
					// *** If the payload is directly following a media packet and its completely inside the buffer
					// then deliver it. 
					if (mediaPktLen > 1600 || mediaPktLen <= 0 || !ValidChannelID(buffer.get(nMark+1))) {
						// A length outside 1..1600 or a channel the camera session does not know
						// marks this header as corrupt.
						Log.d(LOG_TAG, "BridgeTransport.handleRTSP: invalid media @ pos:"
								+ String.valueOf(nMark)
								+ "/" + String.valueOf(buffer.limit())
								+ " chanID: " + String.valueOf(buffer.get(nMark+1)) );

						if (jumpStartPos<0) {
							jumpStartPos = nMark; // save 
						}

						boolean jumpSuccess = jumpToData(buffer);

						if (jumpSuccess && nTryJump > 0) {
							continue;
						} else {
							break;
						}
					} else if (buffer.limit() - nMark >= mediaPktLen+4) {

						// Found valid packet after jump
						if (jumpStartPos >= 0) {
							Log.d(LOG_TAG, "BridgeTransport.handleRTSP: Found valid data after jumping " +
									(nMark-jumpStartPos) + " bytes at pos:" + String.valueOf(nMark));
							jumpStartPos = -1;
						}

						// save old limit
						int oldLimit = buffer.limit();

						// limit the buffer to this media packet
						((Buffer) buffer).limit( nMark + mediaPktLen + 4); 

						// The limit was narrowed so readEvent sees exactly one packet; it is
						// restored and the position moved past the frame even when no camera
						// session exists.
						if (m_clientRTSPSession != null) {
							m_numMediaPktRx++;
							m_totalRxMediaBytes += mediaPktLen + 4;
							m_clientRTSPSession.readEvent(socket, buffer, address);
						}
						((Buffer) buffer).limit(oldLimit);

						// move to the next NAL ("media packet + 4 bytes preamble")
						((Buffer) buffer).position(nMark + mediaPktLen + 4);  

					} else {
						// if buffer is from a corrupted packet and has reached the end, it will never get consolidated, discard it.
						if (buffer.position() == 0 && 
							buffer.limit() == buffer.capacity()) {
							// Position 0 with the limit at capacity means the buffer is full yet
							// holds no complete frame, so waiting cannot help; jumpToData moves
							// past the stuck '$'.
							Log.d(LOG_TAG, "BridgeTransport.handleRTSP: corrupted buffer. jumpToData");
							jumpToData(buffer);
						} 
							
						return; // don't bother to parse rest of it, not usable (un-stable) till a media packet shows up.
					}
				} else { // if buffer starts with rtsp text
					decodeRTSPMessage(socket, address, buffer, newSession, bHttpBase64);
				}
			} 
		} catch (Exception e) {
			// Failures land here, including the IOException decodeRTSPMessage throws for an
			// unowned socket. On an existing connection the player session is ended and the socket
			// dropped; min-error mode keeps the player session and drops the socket only if it is
			// the camera-side one.
			Log.e(LOG_TAG, "BridgeTransport.handleRTSP caught: " + e);

			if (!newSession) {
				e.printStackTrace();
				if (m_serverRTSPSession != null) {
					if (!m_bMinErrCallbackMode) {	
						m_serverRTSPSession.endSession();
					}
				}
				if (!m_bMinErrCallbackMode) {
					Log.d(LOG_TAG, "BridgeTransport.handleRTSP error disconnect client socket");
					socket.disconnect();
				} else {
					if (m_clientRTSPSession != null && m_clientRTSPSession.getRecvSocket() == socket) {
						Log.d(LOG_TAG, "BridgeTransport.handleRTSP error disconnect client socket");
						socket.disconnect();
					}
				}
			}
		}
	}

	/**
	 * Used in HTTP mode while the camera session awaits an HTTP reply: parses the unread bytes as
	 * HTTP and hands each Response with its status code to the camera session. The buffer position
	 * becomes the parser's consumed count, and parse errors are only logged.
	 */
	private void handleHttpGETresponse(Socket socket, InetSocketAddress address, 
			ByteBuffer buffer)
	{
		String str = new String(buffer.array(), buffer.position(), buffer.limit() - buffer.position());
		StringBuilder logStr = new StringBuilder();
		logStr.append("\n------------ Received from: " + address.getAddress().getHostAddress() + ":");
		logStr.append(address.getPort() + " ------------------\n" + str);
		if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleHttpGETresponse: " + logStr.toString());
		com.normetro.http.MessageParser parser = new com.normetro.http.MessageParser();
		try {
			List<com.normetro.http.message.Message> lm = parser.parseStream(str,  true);
			((Buffer) buffer).position(parser.getCharsConsumed());
			if (lm != null) {
				if (m_clientRTSPSession != null && m_clientRTSPSession.getRecvSocket() == socket) {
					if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleHttpGETresponse: Got messages: " + lm.size()
							+ ", consumed: " + parser.getCharsConsumed());
					for (com.normetro.http.message.Message msg : lm) {
						if (msg instanceof Response) {
							Response response = (Response)msg;
							m_clientRTSPSession.handleHttpResponse(response.getStatusCode(), msg);
						}
					}
				}
			}
		} catch (Exception e) {
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleHttpGETresponse: ", e);
		}
	}

	/**
	 * Parses RTSP text from at most 1600 unread bytes, prefixed by any partialData from the
	 * previous call, and dispatches each message by socket. With bHttpBase64 the text is a Base64
	 * POST body and is decoded first. Throws IOException when no session owns the socket.
	 */
	private void decodeRTSPMessage(Socket socket, InetSocketAddress address, ByteBuffer buffer, 
									boolean newSession, boolean bHttpBase64) throws Exception
	{
		int nLen = Math.min(1600, buffer.limit() - buffer.position());
		List<Message> lm;
		int nMark = buffer.position(); 
		String str = null;
		String msgStr;
		int skipReturn = 0;

		if (partialData == null)  {
			str = new String(buffer.array(), nMark, nLen);
		} else {
			str = partialData + new String(buffer.array(), nMark, nLen);
			// skipReturn counts the characters of str that came from partialData and so are not in
			// this buffer; positions derived from str subtract it.
			skipReturn = partialData.length();
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleRTSP pre-pend partial data:" + partialData);
		}
		// Cleared before parsing so a saved fragment is used once; only the no-progress branch
		// below sets it again.
		partialData = null;
		
		if( bHttpBase64 ) {
			Log.d(LOG_TAG, "BridgeTransport.handleRTSP:\n------------ Received Base64 Encoded data from: " + address.getAddress().getHostAddress() + ":");
			msgStr = new String(Base64.decode(str));
			Log.d(LOG_TAG, "BridgeTransport.handleRTSP \n------------ Base64 Decoded ------------------\n" + msgStr);
		} else {
			msgStr = str;
		}
		com.normetro.rtsp.MessageParser parser = new MessageParser();
		try {
			lm = parser.parseStream(msgStr);
		} catch (ParseException e) {
			if (doLog) Log.d(LOG_TAG, "Unable to parse RTSP msg, assume corrupted data. Jump", e);
			// A parse error is treated as corruption: jumpToData moves to the next '$' and this
			// text is dropped.
			jumpToData(buffer);
			return;
		}

		if (parser.getCharsConsumed() > 0)
		{
			int bytesHandled;
			// For Base64 input the consumed count refers to decoded text, so the whole encoded
			// chunk counts as handled.
			if( bHttpBase64 ) {
				bytesHandled = str.length();
			} else {
				// The new position is nMark + bytesHandled - skipReturn: with 10 characters of old
				// partialData and 60 consumed, it moves 50 bytes past nMark.
				bytesHandled = parser.getCharsConsumed();
				String logString = msgStr.substring(0, bytesHandled);
				StringBuilder logStr = new StringBuilder();
				logStr.append("\n------------ Received from: " + address.getAddress().getHostAddress() + ":");
				logStr.append(address.getPort() + " ------------------\n" + logString);
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleRTSP: " + logStr.toString());
			}
			((Buffer) buffer).position(nMark + bytesHandled - skipReturn);

			if (lm != null) {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleRTSP: Got messages: " + lm.size()
					+ ", consumed: " + bytesHandled);
				for (com.normetro.rtsp.message.Message msg : lm) {
					// The camera-side socket is checked first; a new connection then gets its own
					// ServerSession, and later messages on that socket go to it.
					if (m_clientRTSPSession != null && m_clientRTSPSession.getRecvSocket() == socket) {
						m_clientRTSPSession.handleMessage(msg);
					} else if (newSession && (m_serverRTSPSession == null || m_serverRTSPSession.getRecvSocket() != socket)) {
						// one session for the new connection, whatever number of requests its first read holds
						m_serverRTSPSession = new ServerSession(m_thread, socket, socket, this,
												false);
						m_serverRTSPSession.handleMessage(msg, address);

					} else if (m_serverRTSPSession != null && m_serverRTSPSession.getRecvSocket() == socket) {
						m_serverRTSPSession.handleMessage(msg, address);
					} else {
						if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleRTSP: Err! no existing session to handle packet");
						// handleRTSP catches this and may disconnect the socket.
						throw new IOException("handleRTSP: no existing session to handle packet err!");
					}
				}
			} else {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleRTSP: lm == null. not valid message:" + msgStr);
			}
		} else {
			// Nothing parsed while more than 1600 bytes wait: skip ahead to the next '$' instead of
			// saving the text, so a stuck prefix cannot block the stream.
			if (buffer.remaining() > 1600) {
				jumpToData(buffer);
			} else if (str != null && str.length() > 0) {
				// partial or incomplete message, keep for next packet (its start from an earlier
				// call, skipReturn long, is no longer in the buffer)
				((Buffer) buffer).position(buffer.position() + str.length() - skipReturn);
				// The whole chunk is kept and consumed: with 10 old characters and 200 new bytes,
				// str holds 210 characters and the position moves 200.
				partialData = str;
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleRTSP: save partialdata len:" + partialData.length());
			} 
		}
	}

	/**
	 * Handles the first HTTP request of a tunnelled player connection. A GET on a new socket opens
	 * the GET session; a POST on a new socket opens the POST session and needs a GET session with
	 * the same cookie. On a match a ServerSession is built with the POST socket as the one
	 * readEvent matches via getRecvSocket, and the GET socket alongside. Only the first parsed
	 * message is processed.
	 */
	private void handleServerHTTP(Socket socket, ByteBuffer buffer, 
			InetSocketAddress address, boolean newSocket)
	{
		String str = new String(buffer.array(), buffer.position(), buffer.limit() - buffer.position());
		StringBuilder logStr = new StringBuilder();
		logStr.append("\n------------ Received from: " + address.getAddress().getHostAddress() + ":");
		logStr.append(address.getPort() + " ------------------\n" + str);
		if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleServerHTTP: " + logStr.toString());
		com.normetro.http.MessageParser parser = new com.normetro.http.MessageParser();
		try {
			List<com.normetro.http.message.Message> lm = parser.parseStream(str,  true);
			((Buffer) buffer).position(parser.getCharsConsumed());
			if (lm != null) {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleServerHTTP: Got messages: " + lm.size()
						+ ", consumed: " + parser.getCharsConsumed());

				for (com.normetro.http.message.Message msg : lm) {
					if (msg instanceof Request) {
						Request request = (Request)msg;
						// On a socket that is not new, a GET goes to the existing GET session.
						if (request.getMethod().equals("GET")) {
							if (newSocket) {
								m_httpServerGETSession = new HttpSession(m_thread, socket);
							}
							m_httpServerGETSession.handleMessage(msg);
						} else if (request.getMethod().equals("POST")) {
							if (newSocket) {
								if (m_httpServerGETSession != null) {
									m_httpServerPOSTSession = new HttpSession(m_thread, socket);
									m_httpServerPOSTSession.handleMessage(msg);
									if (m_httpServerPOSTSession.getCookie().equals(m_httpServerGETSession.getCookie())) {
										m_serverRTSPSession = new ServerSession(m_thread, socket,
												m_httpServerGETSession.getSocket(), this, false);
										// Continues in the same buffer after the POST headers,
										// with bHttpBase64 true so the body is Base64-decoded.
										handleRTSP(socket, address, buffer, false, true);
									} else {
										if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleServerHTTP: GET connection not established.");
										throw new IOException("HTTP GET connection not established."); 
									}
								} else {
									if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleServerHTTP: GET connection not established.");
									throw new IOException("HTTP GET connection not established."); 
								}
							}
						} else {
							if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleServerHTTP: Unknown method: " + request.getMethod());
							// Any method but GET or POST is rejected by throwing into the catch
							// below.
							throw new IOException("Unknown method");
						}
					}
					// only the first message is handled
					break;
				}
			}
		} catch (Exception e) {
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.handleServerHTTP: ", e);
			if (!newSocket) {
				if (m_httpServerGETSession != null) {
					if (!m_bMinErrCallbackMode) {
						m_httpServerGETSession.endSession();
					}
					m_httpServerGETSession = null;
				}
				if (m_httpServerPOSTSession != null) {
					if (!m_bMinErrCallbackMode) {
						m_httpServerPOSTSession.endSession();
					}
					m_httpServerPOSTSession = null;
				}
			}
		}
	}

	
	// move current position to new location of '$' if there is one in the buffer
	// return value: 
	// true = if found a '$' in the buffer
	// false = no more '$' inside the buffer, and the buffer is now empty.
	private boolean jumpToData(ByteBuffer buffer)
	{
		boolean ret;
		
		// Each call counts as one corrupted-data event for the statistics.
		m_numCorruptedData++;
		
		// The scan normally starts one byte on, which also steps past a '$' at the current
		// position. Above 20000 unread bytes all but the last 1600 are skipped: with 25000
		// remaining, nJumpSize is 23400.
		int nJumpSize = 1;  
		if (buffer.remaining() > 20000) {
			// jump full buffer getting full, we have a problem here. aggressively over jump it (hoping to get sync)
			nJumpSize = buffer.remaining() - 1600;
			Log.d(LOG_TAG, "BridgeTransport.jumpToData: jumped " + nJumpSize + " since bufsize=" + buffer.remaining());
		}
		
		int nMark = buffer.position() + nJumpSize;
		// If the jump would reach the limit the buffer is emptied and false returned.
		if (nMark >= buffer.limit()) {
			ret = false;
			((Buffer) buffer).position(buffer.limit()); // nothing left in buffer.
			
		} else {
			// scan forward from nMark to find the '$'; if not found, the position ends at the limit.
			byte prev = (byte)0xff;
			((Buffer) buffer).position(nMark);
			while(buffer.hasRemaining() &&
					(byte)'$' != prev) {
				prev = buffer.get();
			}
			// The loop stops one byte after the '$', so the position is stepped back onto it.
			if( prev == (byte) '$') {
				ret = true;
				((Buffer) buffer).position(buffer.position()-1);
			} else {
				ret = false;
			}
		}

		return ret;
	}

	/**
	 * Tells the listener a retry began, unless stopped.
	 */
	private void reconnectCallback() 
	{
		if (!m_bStopped) m_bridgeUser.ReconnectCallback();
	}
	
	
	/**
	 * Starts a new stats interval: zeroes this class's counters, stamps the start time, and resets
	 * the player session's own packet and frame counts that timerEvent reads.
	 */
	private void resetStats()
	{
		m_peakClientRxBufferSize = 0;
		m_numHandleRTSPcalled = 0;
		m_totalHandleRTSPRxBytes = 0;
		m_numMediaPktRx = 0;
		m_totalRxMediaBytes = 0;
		m_numCorruptedData = 0;

		m_lastStatsTime = new Date();

		if (m_serverRTSPSession != null) {
			m_serverRTSPSession.resetStats();
		}
	}
	

	/**
	 * Opens a new outbound socket and arms the call-setup timer; the RTSP exchange starts in
	 * connectEvent once the socket connects. Returns the socket, or null after an error callback
	 * if connecting throws IOException.
	 */
	private Socket startClientSession()
	{

		Socket socket = null;
		try
		{
			if (m_rtspURL.startsWith("rtsp://")) {
				socket = new TCPSocket(m_thread, this);
				if (doLog) Log.d(LOG_TAG, "\nBridgeTransport.startClientSession: Connecting TCP for RTSP client");
			} else {
				socket = new IcSSLSocket(m_thread, this);
				if (doLog) Log.d(LOG_TAG, "\nBridgeTransport.startClientSession: Connecting SSL to Relay Server");
				if (m_useget) {
					Log.e(LOG_TAG, "BridgeTransport.startClientSession: Warning! useget=true while in SSL mode");
				}
			}

			String addr = m_serverHost;
			int port = m_serverPort;
			if (m_fwdProxyControl != null && !m_useget) {
				// http/1.0 does not need to go thru local proxy
				addr = m_fwdProxyControl.getListenAddr();
				port = m_fwdProxyControl.getListenPort();
			}
			// The address is named by the server's host, also at the forward proxy's address: the
			// host name that an IcSSLSocket checks the server's certificate against.
			socket.connect(null,
				new InetSocketAddress(InetAddress.getByAddress(m_serverHost, InetAddress.getByName(addr).getAddress()),
									port));
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.startClientSession: Connecting to: " + m_rtspURL);
			
			// Any earlier setup timer is reset before a fresh 50 s timer replaces it.
			if (m_MaxCallSetupWaitTimer != null)	{
				m_MaxCallSetupWaitTimer.reset();
			}
			m_MaxCallSetupWaitTimer = new Timer(m_thread, this, false, MAX_CALLSETUP_TIME);
			
			// The stats timer is only reset here; rtspSessionStarted creates its successor.
			if (m_statsTimer != null) {
				m_statsTimer.reset();
			}
			m_bReconnecting = false;
			// With m_bClientConnected cleared, a timeout or drop before the new session starts
			// reports as a camera connection failure.
			m_bClientConnected = false;
			return socket;
		}
		catch (IOException e)
		{
			Log.e(LOG_TAG, "BridgeTransport.startClientSession: Connect failed due to: " + e);
			if (!m_bStopped) m_bridgeUser.ErrorCallback("Unable to Connect to Server");
		}
		
		return null;
	}
	
	/**
	 * Opens a loopback listen socket for the player and returns whether one opened. The random
	 * first try uses 5540 plus Math.random()*800, so 0.5 gives port 5940; the fallback scans the
	 * whole range in order. On total failure the last listen socket is closed and the field left
	 * null.
	 */
	private boolean startLocalListen()
	{

		boolean bSuccess = false;
		// try a random port first; if it's not available, try ports 5540-6339
		m_listenPort = 5540 + (new Double(Math.random() * MAX_LISTEN_PORTS)).intValue();
		try {
			m_listenSocket = new ListenSocket(m_thread, this);
			m_listenSocket.open(new InetSocketAddress("127.0.0.1", m_listenPort));
			bSuccess = true;
		} catch (IOException e) {
			// port in use, fall back to scanning
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.startLocalListen: Port " + m_listenPort + " is in use.");
		}
		if (!bSuccess) {
			for (m_listenPort = 5540; m_listenPort < 5540+MAX_LISTEN_PORTS; m_listenPort++) {
				try {
					m_listenSocket = new ListenSocket(m_thread, this);
					m_listenSocket.open(new InetSocketAddress("127.0.0.1", m_listenPort));
					bSuccess = true;
					break;
				} catch (IOException e) {
					// port in use, try the next one
					if (doLog) Log.d(LOG_TAG, "BridgeTransport.startLocalListen: Port " + m_listenPort + " is in use.");
				}
			}
		}

		if (!bSuccess) {
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.startLocalListen: Listen failed.");
			if (m_listenSocket != null)	{
				m_listenSocket.close();
				m_listenSocket = null;
			}
		} else {
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.start: Listening at :" + m_listenPort);
		}
		
		return bSuccess;
	}

	/**
	 * Status messages are dropped after stop.
	 */
	private void statusCallback(String s)
	{
		if( !m_bStopped ) m_bridgeUser.StatusCallback(s);
	}
	
	/*
	 * ----------------- ListenSocketListener methods --------------
	 */
	@Override
	public void acceptEvent(ListenSocket socket, SocketChannel socketChannel) {
		try {
			// The accepted player connection gets this object as listener but no session yet, so
			// readEvent classifies its first bytes.
			new TCPSocket(m_thread, this).attach(socketChannel);
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.acceptEvent on local socket port: " + socketChannel.socket().getPort() + " streamID:" + m_appName);
		} catch (IOException e) {
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.acceptEvent: caught", e);
		}
	}
	
	/*
	 * ----------------- SocketListener methods --------------
	 */

	@Override
	public void connectEvent(Socket socket) {
		
		// Runs when the outbound socket connects: creates the ClientSession in HTTP or TCP mode
		// with the address actually dialled, then sends the opening RTSP requests with the stored
		// URL and credentials.
		try {
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.connectEvent: Client socket connected. stream:" + m_appName);
			try {
				String addr = m_serverHost;
				int port = m_serverPort;
				// In proxy mode the local port is registered with the real server host and port,
				// and the session is given the proxy's address instead.
				if (m_fwdProxyControl != null && !m_useget) {
					// http/1.0 does not need to go thru local proxy
					m_fwdProxyControl.registerClientPort(((InetSocketAddress)socket.getLocalAddress()).getPort(), m_serverHost, m_serverPort);
					addr = m_fwdProxyControl.getListenAddr();
					port = m_fwdProxyControl.getListenPort();
				}
				if (m_useget) {
					m_clientRTSPSession = new ClientSession(m_thread, socket, socket, this,
												true, true, addr, port);
					if (doLog) Log.d(LOG_TAG, "BridgeTransport.connectEvent: new RTSP Client created in HTTP mode. stream:" + m_appName);
				} else {
					m_clientRTSPSession = new ClientSession(m_thread, socket, socket, this,
							true, false, addr, port);
					if (doLog) Log.d(LOG_TAG, "BridgeTransport.connectEvent: new RTSP Client created in TCP mode. stream:" + m_appName);
				}
			} catch (Exception e) {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.connectEvent: " + " stream:" + m_appName + " caught exception e:" + e);
			}

			// If session creation threw, the inner catch only logs and this call uses whatever the
			// field holds; a failure here reaches the outer catch.
			m_clientRTSPSession.startClientSession(m_rtspURL, m_user, m_password);
		} catch (Exception e) {
			// we don't expect this happen. Silently Ignore
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.connectEvent stream:" + m_appName + " caught exception: " + e);
		} 
	}

	@Override
	public void disconnectEvent(Socket socket, IOException e) {
	
		// Matches the closed socket against each session in turn: GET half, POST half (which also
		// ends the player session, since a tunnelled player session reads from the POST socket),
		// player RTSP socket, camera-side socket, or none. Only the camera-side branch reconnects.
		try {
			if (doLog) Log.d(LOG_TAG, "disconnectEvent().");
			if (m_httpServerGETSession != null && 
				m_httpServerGETSession.getSocket() == socket) {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: HTTPServer GET socket disconnected. " + e + " stream:" + m_appName);
				if (!m_bMinErrCallbackMode) {	
					m_httpServerGETSession.endSession();
				}
				m_httpServerGETSession = null;
			} else if (m_httpServerPOSTSession != null && 
					m_httpServerPOSTSession.getSocket() == socket) {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: HTTPServer POST socket disconnected. " + e + " stream:" + m_appName);
				if (!m_bMinErrCallbackMode) {	
					m_httpServerPOSTSession.endSession();
				}
				m_httpServerPOSTSession = null;
				if (m_serverRTSPSession != null) {
					if (!m_bMinErrCallbackMode) {	
						m_serverRTSPSession.endSession();
					}
				}
			} else if (m_serverRTSPSession != null && 
				m_serverRTSPSession.getRecvSocket() == socket) {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: Server socket disconnected ^^^^^^^^^^^^^^ " + e + " stream:" + m_appName);
				
				if (!m_bMinErrCallbackMode) {	
					m_serverRTSPSession.endSession();
				}
		
				// Listening restarts only while a retry teardown is in progress, with tries left
				// and the camera connected; otherwise the drop is reported.
				if (m_bReconnecting && m_nReconnectTries>0 && m_clientRTSPSession!=null && m_bClientConnected ) {
					m_nReconnectTries--;
					if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: restarting Server Session\n");
					if( !startLocalListen() ) {
						if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: Trying to restart Server Listen, but failed");
						statusCallback("Disconnected");
						if (!m_bMinErrCallbackMode) {
							DisconnectErrorCallback(null);
						}
					}
				}
				else {
					if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: restarting Server Session\n");
					statusCallback("Disconnected");
					if (!m_bMinErrCallbackMode) {	
						DisconnectErrorCallback(null);
					}
				}	
			} else if (m_clientRTSPSession != null && 
				m_clientRTSPSession.getRecvSocket() == socket) {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: Client socket disconnected " + e + " stream:" + m_appName);
				// The error code is read before endSession, because rtspSessionEnded clears
				// m_clientRTSPSession.
				String errCode = m_clientRTSPSession.GetErrorCode();
				
				// Each camera-side drop uses one try of the budget refilled on session start: with
				// 3 tries, the fourth drop without a session start in between ends the stream.
				if (m_nReconnectTries > 0)
				{
					m_nReconnectTries--;
					m_bReconnecting = true;
					// But first, terminate current session
					m_clientRTSPSession.endSession();
					m_bReconnecting = false;
					if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: Reconnecting... stream:" + m_appName + "\n");

					startClientSession();
					reconnectCallback();
				}
				else
				{
					if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: Finished all retries. stream:" + m_appName + "\n");
					// Terminate current session
					m_clientRTSPSession.endSession();
					if (!m_bMinErrCallbackMode) {	
						DisconnectErrorCallback(errCode);
					}
				}
			} else {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent: Client socket disconnected before successful handshake. " + e + " stream:" + m_appName);
				if (!m_bMinErrCallbackMode) {	
					DisconnectErrorCallback(null);
				}
			}
		}
		catch (Exception ex)
		{
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.disconnectEvent for stream:" + m_appName + "caught exception: ", ex);
		}
	}


	public String getListenURL()
	{
		if (m_listenSocket != null) {
			StringBuilder ret = new StringBuilder();
			ret.append("rtsp://127.0.0.1");
			ret.append(':');
			ret.append(m_listenPort);
			ret.append(m_rtspPath);
			return ret.toString();
		} else {
			return "";
		}
	}
	
	String getPath(String url)
	{
		String ret = url;
		int i = ret.indexOf("://");
		if( i != -1 ) {
			ret = ret.substring(i+3);
			i = ret.indexOf("/");
			if( i != -1 ) {
				ret = ret.substring(i);
			}
			else {
				ret = "/";
			}
		}
		
		i = ret.indexOf("?");
		if( i != -1 ) {
			ret = ret.substring(0, i);
		}
		
		return ret;
	}

	@Override
	public void readEvent(Socket socket, ByteBuffer buffer, InetSocketAddress address) {
		// Routes each read by socket: camera-side data goes to the HTTP-reply parser while the
		// session awaits one, else to handleRTSP. Player data goes to handleRTSP, Base64-decoded
		// when it arrives on the POST socket, and an unknown socket is a new player connection.
		try {
			if (m_clientRTSPSession != null && 
				m_clientRTSPSession.getRecvSocket() == socket) {
				if (m_clientRTSPSession.waiting4HTTPresponse()) {
					handleHttpGETresponse(socket, address, buffer);
				} else {
					handleRTSP(socket, address, buffer, false, false);
				}
			} else if (m_serverRTSPSession != null && 
				m_serverRTSPSession.getRecvSocket() == socket) {
				if (m_httpServerPOSTSession != null &&
					m_httpServerPOSTSession.getSocket() == socket) {
					//processed base64 data from post
					handleRTSP(socket, address, buffer, false, true);
				} else {
					handleRTSP(socket, address, buffer, false, false);
				}
			} else {
				// A new connection is classified once 16 bytes are unread; the text is read from
				// offset 0 of the backing array, not from the position.
				if( buffer.limit()-buffer.position() >= 16 ) {
					// new connection, looks HTTP or RTSP
					String tmp = new String(buffer.array(), 0, 16);
					// GET or POST means HTTP tunnelling, OPTIONS or DESCRIBE a plain RTSP player;
					// anything else is disconnected unless min-error mode is on.
					if (tmp.startsWith("GET") ||
						tmp.startsWith("POST")) {
						handleServerHTTP(socket, buffer, address, true);
					} else if (tmp.startsWith("OPTIONS") ||
						tmp.startsWith("DESCRIBE")) {
						handleRTSP(socket, address, buffer, true, false);
					} else {
						if (doLog) Log.d(LOG_TAG, "BridgeTransport.readEvent: Unknown protocol starts with: " + tmp);
						if (!m_bMinErrCallbackMode) {	
							if (doLog) Log.d(LOG_TAG, "BridgeTransport.readEvent: Unknown protocol error disconnect client socket");
							socket.disconnect();
						} else {
							if (m_clientRTSPSession != null && 
									m_clientRTSPSession.getRecvSocket() == socket) {
								if (doLog) Log.d(LOG_TAG, "BridgeTransport.readEvent: Unknown protocol error disconnect client socket");
								socket.disconnect();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.readEvent: caught", e);
		}

	}

	/*
	 * ----------------- RTSPListener methods --------------
	 */

	@Override
	public void rtspData(Session session, RTPChannel chan, ProtocolChannel protoChannel, ByteBuffer buffer) {
		// Media from the camera session is passed to the player session, if any.
		if (m_serverRTSPSession != null) {
			m_serverRTSPSession.sourceData(chan, protoChannel, buffer);
		}
	}
	
	@Override
	public void rtspSessionCommandReceived(Session src, com.normetro.rtsp.message.Request msg) {
		// Only player-session requests are forwarded to the camera session; PAUSE and PLAY also
		// toggle m_bPaused, which suspends the statistics work.
		if (src == m_serverRTSPSession && m_clientRTSPSession != null) {
			String method = msg.getMethod();
			if( method.equals("PAUSE") ) {
				if( !m_bStopped ) m_bridgeUser.StatusCallback(mStringHashMap.get("strVideoPaused"));
				m_bPaused = true;
			}
			else if( method.equals("PLAY") ) {
				m_bPaused = false;
			}
			m_clientRTSPSession.sendCommand(msg);
		}
		
	}

	@Override
	public void rtspSessionDescriptionAvailable(Session src) {
		// Push side: the camera description reaches the player session when it arrives;
		// rtspSessionDescriptionNeeded covers a player asking first.
		if (src == m_clientRTSPSession && m_serverRTSPSession != null) {
			m_serverRTSPSession.setProperties(src.getProperties());
		}
	}

	@Override
	public void rtspSessionDescriptionNeeded(Session src) {
		if (src == m_serverRTSPSession && m_clientRTSPSession != null) {
			src.setProperties(m_clientRTSPSession.getProperties());
		}
	}
	

	@Override
	public void rtspSessionEnded(Session src) {

		// stop stats timer
		if (m_statsTimer != null) {
			// Any session ending stops statistics; a new timer appears only when a camera session
			// starts.
			m_statsTimer.reset();
			m_statsTimer = null;
		}

		// Camera side ended: the field is cleared, the player session ended unless in min-error
		// mode, and DisconnectErrorCallback runs before m_bClientConnected is cleared, so it sees
		// the connected state.
		if (src == m_clientRTSPSession) {
			String errCode = m_clientRTSPSession.GetErrorCode();
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.rtsp Client SessionEnded: " + src.getSessionId());
			m_clientRTSPSession = null;
			if (m_serverRTSPSession != null) {
				if (!m_bMinErrCallbackMode) {	
					if (doLog) Log.d(LOG_TAG, "BridgeTransport.rtspSessionEnded:Terminating Associated Server Session since client session was disconnected by remote");
					m_serverRTSPSession.endSession();
				}
			}			
			if (!m_bReconnecting && !m_bStopped) { 
				m_bridgeUser.StatusCallback(mStringHashMap.get("strCannotConnectToCameraPlain"));
			}
			DisconnectErrorCallback(errCode);
			m_bClientConnected = false;
		} else if (src == m_serverRTSPSession) {
			if (doLog) Log.d(LOG_TAG, "BridgeTransport.rtsp Server SessionEnded: " + src.getSessionId());
			m_serverRTSPSession = null;
			//disconnected before successful connection
			if (m_httpServerGETSession != null) {
				if (!m_bMinErrCallbackMode) {	
					m_httpServerGETSession.endSession();
				}
				m_httpServerGETSession = null;
			}

			if (m_httpServerPOSTSession != null) {
				if (!m_bMinErrCallbackMode) {	
					m_httpServerPOSTSession.endSession();
				}
				m_httpServerPOSTSession = null;
			}
			
			m_bServerConnected = false;
		}
	}

	@Override
	public void rtspSessionSetupCompleted(Session session) {
		if (m_bStopped) return;
		// notify the user once the camera (client) session is set up
		if (session == m_clientRTSPSession) {
			if (!m_bMinErrCallbackMode) {	
				// Normal mode reports every completed camera setup with the local URL; min-error
				// mode only the first after start.
				m_bridgeUser.ReadyCallback(getListenURL());
			} else if (!m_bReadyCallbackDone) {
				m_bridgeUser.ReadyCallback(getListenURL());
				m_bReadyCallbackDone = true;
			}
			
		}

	}


	@Override
	public void rtspSessionStarted(Session session) {
		if (doLog) Log.d(LOG_TAG, "BridgeTransport.rtspSessionStarted: " + session.getSessionId());
		// Camera start refills the retry budget, clears error counts and restarts statistics;
		// player start marks the server side connected and unpaused and then asks the camera
		// session to play, so playback waits for a player.
		if (session == m_clientRTSPSession) {
			m_bClientConnected = true;

			// Start Stats Analysis
			resetStats();
			if (m_statsTimer != null) {
				m_statsTimer.reset();
			}
			m_statsTimer = new Timer(m_thread, this, true, STATS_TIMER);

			m_nReconnectTries = MAX_RECONNECTS;
			m_lowFrameRateErrorCount = 0;
			m_zeroPktErrorCount = 0;
			m_lastReconnectTime = new Date();

		} else if (session == m_serverRTSPSession) {
			m_bServerConnected = true;
			m_bPaused = false;
			if (m_clientRTSPSession != null) {
				m_clientRTSPSession.startPlay();
			}
		}
	}


	/**
	 * Stores the target and credentials, clears flags, opens the listen port and then connects, or
	 * with bDelayStart waits on the 100 ms timer for m_bManualStartActivated. Nothing connects if
	 * no port opens; min-error mode is turned on only by "true" in any letter case.
	 */
	public void start(String url, String serverhost, int port, String user, String password, boolean useget, 
						boolean bDelayStart, FwdProxyControl fwd, String bMinErrCallbackStr)
	{
		
		if (!bDelayStart) {
			if (doLog) {
				Log.d(LOG_TAG, "BridgeTransport.start: " + serverhost + ":" + port + " url:" + url + " useget=" + useget);
			} else if (doLog) {
				Log.d(LOG_TAG, "BridgeTransport.start in delay callback mode");
			}
		}
		m_rtspURL = url;
		if (m_rtspURL != null) {
			m_rtspPath = getPath(m_rtspURL);
		}
		
		m_user = user;
		m_password = password;
		m_useget = useget;
		m_serverHost = serverhost;
		m_serverPort = port;
		
		m_bClientConnected = false;
		m_bServerConnected = false;
		m_bPaused = false;
		m_bReadyCallbackDone = false;
		m_bStopped = false;
		m_fwdProxyControl = fwd;

		if (bMinErrCallbackStr != null && bMinErrCallbackStr.equalsIgnoreCase("true")) {
			Log.d(LOG_TAG, "BridgeTransport.start in Min Error CallbackMode");
			m_bMinErrCallbackMode = true;
		}
		
		boolean bListenOk = startLocalListen();
		
		if (bListenOk) {
			if (!bDelayStart) {
				// found a local port to listen.
				startClientSession();
			} else {
				if (doLog) Log.d(LOG_TAG, "BridgeTransport.start: delay startClientSession() until start_manual");
				// Create start timer for 100 ms.
				m_startTimer = new Timer(m_thread, this, true, 100);
				// Initially, start not activated
				m_bManualStartActivated = false;
				// The setup timeout is armed here too, so a delayed start that never happens is
				// reported after 50 s.
				m_MaxCallSetupWaitTimer = new Timer(m_thread, this, false, MAX_CALLSETUP_TIME);
			}
		}
	}
	
	/**
	 * Sets m_bStopped, which the user callbacks check, zeroes the retry budget so drops no longer
	 * reconnect, closes the listen socket and clears every session and timer. In min-error mode
	 * the player and HTTP sessions are dropped without endSession.
	 */
	public void stop()
	{
		if (doLog) Log.d(LOG_TAG, "BridgeTransport.stop");
		m_bStopped = true;
		m_nReconnectTries = 0;
		
		if (m_listenSocket != null) {
			m_listenSocket.close();
			m_listenSocket = null;
		}
		if (m_clientRTSPSession != null) {
			m_clientRTSPSession.endSession();
			m_clientRTSPSession = null;
		}
		if (m_serverRTSPSession != null) {
			if (!m_bMinErrCallbackMode) {
				m_serverRTSPSession.endSession();
			}
			m_serverRTSPSession = null;
		}
		if (m_httpServerGETSession != null) {
			if (!m_bMinErrCallbackMode) {
				m_httpServerGETSession.endSession();
			}
			m_httpServerGETSession = null;
		}
		if (m_httpServerPOSTSession != null) {
			if (!m_bMinErrCallbackMode) {
				m_httpServerPOSTSession.endSession();
			}
			m_httpServerPOSTSession = null;
		}
		
		if (m_statsTimer != null) 
		{
			m_statsTimer.reset();
			m_statsTimer = null;
		}
		if (m_MaxCallSetupWaitTimer != null)
		{
			m_MaxCallSetupWaitTimer.reset();
			m_MaxCallSetupWaitTimer = null;
		}
		if (m_startTimer != null)
		{
			m_startTimer.reset();
			m_startTimer = null;
		}
		
	}
	
	/**
	 * Handles three timers independently: statistics with zero-packet reconnects, delayed start,
	 * and call-setup timeout.
	 */
	@Override
	public void timerEvent(Timer timer)
	{
		// Stats timer event
		if( timer == m_statsTimer && m_bClientConnected && !m_bPaused) {
			// Statistics run only while the camera session is connected and not paused; without a
			// player session the default zero text is reported.
			String streamingRate = "0 frames/sec (0 Kbps)";

			Date now = new Date();
			long elapsed = now.getTime() - m_lastStatsTime.getTime();
			if (m_lastStatsTime != null && elapsed > 0)
			{
				if (m_serverRTSPSession != null) {
					// Reconnect if there is at least 1 error instances where zero pkt received
					if ( m_serverRTSPSession.m_nRxPkts == 0 && 
						 m_serverRTSPSession.m_totalRxPkts > 50 )
					{
						// A zero-packet interval counts only after the player session saw more
						// than 50 packets in total; the check below passes on every such interval,
						// so each reconnects unless the last was under a minute ago.
						m_zeroPktErrorCount++;
						
						if (m_zeroPktErrorCount >= 0)
						{
							// Limit the error count back to zero
							m_zeroPktErrorCount = 0;
                            
							// These zero pkt condition happens rather often, Restrict to MIN_RECONNECT_TIME interval. 
							if( (now.getTime() - m_lastReconnectTime.getTime()) >= MIN_RECONNECT_TIME )
							{
								m_lastReconnectTime = now;
								// After a reconnect attempt the stats are reset and the report
								// skipped.
								Reconnect();
								// reset stats
								resetStats();
								return;
							}
						}
					}

					// If there's at least 1 frame, frames/sec cannot be zero.
					long nFrameRate = (m_serverRTSPSession.m_nRxFrames * 1000) / elapsed;
					// Rate is frames*1000/elapsed: 300 frames in 60000 ms is 5 fps, while 40
					// frames gives 0, raised to 1 because frames arrived.
					if( nFrameRate == 0 && m_serverRTSPSession.m_nRxFrames > 0 )
						nFrameRate = 1;

					// prints loss pkt rate, if there were packet lost recently.
					long nRxKbps = (m_totalRxMediaBytes * 8L) / elapsed;
					// Kbps is bytes*8 per millisecond: 7,500,000 bytes in 60000 ms is 1000. Loss
					// is dropped*100/received, 99 above 100 and at least 1 when anything dropped,
					// so 3 of 1000 shows 1.
					long nLossPkt = 0;
					if (m_serverRTSPSession.m_nRxPkts > 0) 
					{
						nLossPkt = (m_serverRTSPSession.m_nRxPktDropped * 100) / m_serverRTSPSession.m_nRxPkts;
						if (nLossPkt > 100) nLossPkt = 99;
						if (m_serverRTSPSession.m_nRxPktDropped > 0 && nLossPkt == 0)
							nLossPkt = 1;

						// packets received, reset zero packet error counter
						m_zeroPktErrorCount = 0;
					}

					// Below 5 fps the low count rises; every second consecutive low interval
					// reports #err1 instead of the rate, and a good interval resets the count.
					boolean bFrameRateTooLow = (nFrameRate < MIN_FRAMERATE);
					
					if( bFrameRateTooLow) 
					{
						m_lowFrameRateErrorCount++;
						if ((m_lowFrameRateErrorCount >= 2) && ((m_lowFrameRateErrorCount & 0x1) == 0))
						{
							streamingRate = "#err1";
						}
						else
						{
							StringBuilder s = new StringBuilder();
							s.append(String.valueOf(nFrameRate));
							s.append(" frames/sec (");
							s.append(String.valueOf(nRxKbps));
							s.append(" Kbps, ");
							s.append(String.valueOf(nLossPkt));
							s.append("% loss)");
							streamingRate = s.toString();
						}
					} else {
						m_lowFrameRateErrorCount = 0;
						StringBuilder s = new StringBuilder();
						s.append(String.valueOf(nFrameRate));
						s.append(" frames/sec (");
						s.append(String.valueOf(nRxKbps));
						s.append(" Kbps, ");
						s.append(String.valueOf(nLossPkt));
						s.append("% loss)");
						streamingRate = s.toString();
					}
				}
				
	  			if (doLog) Log.d(LOG_TAG, ">>>>> " + m_appName + " >>>>> " + streamingRate);
	  			statusCallback(streamingRate);
			} 

			// Every stats pass starts a new interval.
			resetStats();
		} // END of stats processing

		
		if( timer == m_startTimer && m_bManualStartActivated) {
			// After activation the start timer is reset, listening reopened if there is no listen
			// socket, and the client connection started.
			m_startTimer.reset();

			if (m_listenSocket == null) {

				boolean bListenOk = startLocalListen();
				if (!bListenOk)
					return;
			}
			
			startClientSession();

		}
		
		if (timer == m_MaxCallSetupWaitTimer)
		{
			// Times out unless both sides started: the camera text when the client side is not
			// connected, the player text when only the camera is.
			if( !m_bClientConnected || !m_bServerConnected )
			{
				Log.d(LOG_TAG, "BridgeTransport.CallSetupTimeOut Error! client:" + m_bClientConnected
						+ " server:" + m_bServerConnected + " stream:" + m_appName);
				if (!m_bStopped) {
					if(!m_bClientConnected) m_bridgeUser.ErrorCallback("Timeout waiting for camera to respond");
					else m_bridgeUser.ErrorCallback("Timeout waiting for QuickTime to start");
				}
			}
		}
		
	}
	
}
