/*
 * RtspRelay: a stand-in for the camera relay that the live-video bridge (BridgeTransport and its
 * ClientSession) connects to. It is an RTSP/1.0 server on 127.0.0.1 serving one H264 video track
 * that it makes up: OPTIONS, DESCRIBE (Basic credentials in an Authorization header, else 401),
 * SETUP (interleaved on the RTSP connection only: RTP/AVP/TCP;unicast;interleaved=0-1), PLAY (then
 * RTP packets '$'-framed on the SETUP's RTP channel, FPS frames a second), PAUSE (stops sending)
 * and TEARDOWN (closes the connection). It prints each request line it gets to stdout.
 *
 * Start: java stubs/RtspRelay.java PORT USER PASSWORD     (PORT 0 takes a free port; the first
 * line printed, "RtspRelay listening on 127.0.0.1:PORT", names it). A line "drop" on its standard
 * input closes every open connection, as a relay going down and up again would.
 *
 * TLS mode: java -Dtls stubs/RtspRelay.java PORT USER PASSWORD serves the same over TLS, with the
 * key and certificate of stubs/relay-tls.p12 (the one the app's res/raw/cacerts trusts).
 *
 * The media: each frame is one H264 NAL unit (IDR every FPS frames, else non-IDR) sent as
 * PACKETS_PER_FRAME FU-A packets, with the marker bit on a frame's last packet; sequence numbers
 * count up by one a packet, timestamps by 90000/FPS a frame. Byte k of a packet's payload after its
 * two FU-A bytes is (sequence number + k) & 0xFF, so that a receiver can check each packet.
 *
 * HTTP mode (the bridge's use_get): a connection may open with an HTTP GET; it is answered
 * "HTTP/1.0 200 OK" and the RTSP session follows on the same connection.
 */

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RtspRelay {
	static final int FPS = 15;
	static final int PACKETS_PER_FRAME = 3;
	static final int PAYLOAD_SIZE = 1000;  // NAL bytes in each packet, after the two FU-A bytes
	static final int PAYLOAD_TYPE = 96;

	static final Random s_random = new Random();
	static String s_credentials;  // the Authorization value that DESCRIBE must carry
	static final Set<Connection> s_open = ConcurrentHashMap.newKeySet();

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: java stubs/RtspRelay.java PORT USER PASSWORD");
			System.exit(2);
		}
		s_credentials = "Basic " + Base64.getEncoder().encodeToString(
			(args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		ServerSocket server = openServer(Integer.parseInt(args[0]));
		System.out.println("RtspRelay listening on 127.0.0.1:" + server.getLocalPort());
		Thread commands = new Thread(RtspRelay::readCommands, "RtspRelay-commands");
		commands.setDaemon(true);
		commands.start();
		while (true) {
			Socket sock = server.accept();
			Connection connection = new Connection(sock);
			s_open.add(connection);
			new Thread(connection, "RtspRelay-" + sock.getPort()).start();
		}
	}

	/**
	 * Reads the commands on standard input: "drop" closes every open connection.
	 */
	static void readCommands() {
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		try {
			for (String line; (line = in.readLine()) != null; ) {
				if (line.trim().equals("drop")) {
					for (Connection connection : s_open.toArray(new Connection[0]))
						connection.close();
				}
			}
		}
		catch (IOException e) {}
	}

	/**
	 * The listening socket, on loopback only; with -Dtls (or -Dtls=STORE) a TLS one, its key and
	 * certificate from stubs/relay-tls.p12 (or STORE), password relaypass.
	 */
	static ServerSocket openServer(int port) throws IOException {
		String store = System.getProperty("tls");
		if (store == null)
			return new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		try (InputStream in = new java.io.FileInputStream(store.isEmpty() ? "stubs/relay-tls.p12" : store)) {
			java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
			keys.load(in, "relaypass".toCharArray());
			javax.net.ssl.KeyManagerFactory kmf = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
			kmf.init(keys, "relaypass".toCharArray());
			javax.net.ssl.SSLContext tls = javax.net.ssl.SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			return tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		}
		catch (java.security.GeneralSecurityException e) {
			throw new IOException(e);
		}
	}

	static String describe() {
		return "v=0\r\n"
			+ "o=- " + (s_random.nextInt() & 0x7fffffff) + " 1 IN IP4 127.0.0.1\r\n"
			+ "s=RtspRelay\r\n"
			+ "c=IN IP4 0.0.0.0\r\n"
			+ "t=0 0\r\n"
			+ "m=video 0 RTP/AVP " + PAYLOAD_TYPE + "\r\n"
			+ "a=rtpmap:" + PAYLOAD_TYPE + " H264/90000\r\n"
			+ "a=fmtp:" + PAYLOAD_TYPE + " packetization-mode=1;profile-level-id=42001E\r\n"
			+ "a=control:trackID=1\r\n"
			+ "a=framerate:" + FPS + "\r\n";
	}

	/**
	 * One client connection: its requests are answered in turn, its media sent from a timer.
	 */
	static class Connection implements Runnable {
		private final Socket m_sock;
		private InputStream m_in;
		private OutputStream m_out;
		private boolean m_authorized = false;
		private String m_sessionId = null;
		private String m_trackUrl;
		private int m_rtpChannel = 0;
		private final ScheduledExecutorService m_sender = Executors.newSingleThreadScheduledExecutor();
		private ScheduledFuture<?> m_playing = null;
		private int m_seq = s_random.nextInt(0x1000);
		private int m_timestamp = s_random.nextInt();
		private final int m_ssrc = s_random.nextInt();
		private int m_frame = 0;

		Connection(Socket sock) {
			m_sock = sock;
		}

		public void run() {
			System.out.println("connection from port " + m_sock.getPort());
			try {
				m_in = new BufferedInputStream(m_sock.getInputStream());
				m_out = m_sock.getOutputStream();
				Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
				String requestLine;
				while ((requestLine = readRequest(headers)) != null) {
					System.out.println(requestLine);
					if (!answer(requestLine, headers))
						break;
					headers.clear();
				}
			}
			catch (IOException e) {
				System.out.println("connection from port " + m_sock.getPort() + ": " + e);
			}
			finally {
				close();
			}
		}

		/**
		 * Reads one request into headers and returns its request line, or null at the end of the
		 * connection; interleaved data from the client (its RTCP) and its bodies are skipped.
		 */
		private String readRequest(Map<String, String> headers) throws IOException {
			String line = "";
			while (line.isEmpty()) {
				int first = m_in.read();
				if (first == -1)
					return null;
				if (first == '$') {
					m_in.read();
					int len = (m_in.read() << 8) | m_in.read();
					m_in.skipNBytes(len);
				}
				else if ((line = readLine(first)) == null)
					return null;
			}
			String header;
			while (!(header = readLine(m_in.read())).isEmpty()) {
				int colon = header.indexOf(':');
				if (colon > 0)
					headers.put(header.substring(0, colon).trim(), header.substring(colon + 1).trim());
			}
			if (headers.containsKey("Content-Length"))
				m_in.skipNBytes(Integer.parseInt(headers.get("Content-Length")));
			return line;
		}

		private String readLine(int c) throws IOException {
			StringBuilder line = new StringBuilder();
			for (; c != '\n'; c = m_in.read()) {
				if (c == -1)
					throw new EOFException("connection closed in a request");
				if (c != '\r')
					line.append((char) c);
			}
			return line.toString();
		}

		/**
		 * Answers one request; false when the connection is to close.
		 */
		private boolean answer(String requestLine, Map<String, String> h) throws IOException {
			String[] parts = requestLine.split(" ");
			if (parts.length == 3 && parts[0].equals("GET") && parts[2].startsWith("HTTP/1.")) {
				// HTTP mode: the client opens with a GET and then speaks RTSP on the same connection
				synchronized (m_out) {
					m_out.write("HTTP/1.0 200 OK\r\nServer: RtspRelay\r\nCache-Control: no-cache\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
					m_out.flush();
				}
				return true;
			}
			if (parts.length != 3 || !parts[2].equals("RTSP/1.0")) {
				reply(h, 400, "Bad Request", "", null);
				return false;
			}
			String method = parts[0];
			String url = parts[1];
			if (s_credentials.equals(h.get("Authorization")))
				m_authorized = true;
			if (!m_authorized && !method.equals("OPTIONS")) {
				reply(h, 401, "Unauthorized", "WWW-Authenticate: Basic realm=\"RtspRelay\"\r\n", null);
				return true;
			}
			String session = h.getOrDefault("Session", "").split(";")[0].trim();
			if ((method.equals("PLAY") || method.equals("PAUSE") || method.equals("TEARDOWN"))
					&& (m_sessionId == null || !session.equals(m_sessionId))) {
				reply(h, 454, "Session Not Found", "", null);
				return true;
			}
			switch (method) {
			case "OPTIONS":
				reply(h, 200, "OK", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN\r\n", null);
				return true;
			case "DESCRIBE":
				reply(h, 200, "OK", "Content-Base: " + (url.endsWith("/") ? url : url + "/") + "\r\n"
					+ "Content-Type: application/sdp\r\n", describe().getBytes(StandardCharsets.US_ASCII));
				return true;
			case "SETUP":
				String transport = h.getOrDefault("Transport", "");
				// Only interleaved TCP is accepted, with 461 otherwise. RTSP also defines RTP over
				// UDP, which this stub refuses.
				if (!transport.startsWith("RTP/AVP/TCP") || !transport.contains("interleaved")) {
					reply(h, 461, "Unsupported Transport", "", null);
					return true;
				}
				if (!url.endsWith("trackID=1")) {
					reply(h, 404, "Not Found", "", null);
					return true;
				}
				Matcher channels = Pattern.compile("interleaved=(\\d+)").matcher(transport);
				m_rtpChannel = channels.find() ? Integer.parseInt(channels.group(1)) : 0;
				m_trackUrl = url;
				if (m_sessionId == null)
					m_sessionId = String.format("%08X", s_random.nextInt());
				reply(h, 200, "OK", "Transport: RTP/AVP/TCP;unicast;interleaved=" + m_rtpChannel + "-" + (m_rtpChannel + 1)
					+ ";ssrc=" + String.format("%08X", m_ssrc) + "\r\n"
					+ "Session: " + m_sessionId + ";timeout=60\r\n", null);
				return true;
			case "PLAY":
				synchronized (this) {
					reply(h, 200, "OK", "Session: " + m_sessionId + "\r\nRange: npt=0.000-\r\n"
						+ "RTP-Info: url=" + m_trackUrl + ";seq=" + m_seq + ";rtptime=" + (m_timestamp & 0xffffffffL) + "\r\n", null);
					if (m_playing == null)
						m_playing = m_sender.scheduleAtFixedRate(this::sendFrame, 0, 1000000 / FPS, TimeUnit.MICROSECONDS);
				}
				return true;
			case "PAUSE":
			case "TEARDOWN":
				pause();
				reply(h, 200, "OK", "Session: " + m_sessionId + "\r\n", null);
				return method.equals("PAUSE");
			default:
				reply(h, 501, "Not Implemented", "", null);
				return true;
			}
		}

		private void reply(Map<String, String> h, int code, String reason, String headers, byte[] body) throws IOException {
			StringBuilder r = new StringBuilder("RTSP/1.0 " + code + " " + reason + "\r\n");
			if (h.containsKey("CSeq"))
				r.append("CSeq: ").append(h.get("CSeq")).append("\r\n");
			r.append("Server: RtspRelay\r\n").append(headers);
			if (body != null)
				r.append("Content-Length: ").append(body.length).append("\r\n");
			r.append("\r\n");
			synchronized (m_out) {
				m_out.write(r.toString().getBytes(StandardCharsets.UTF_8));
				if (body != null)
					m_out.write(body);
				m_out.flush();
			}
		}

		/**
		 * Sends one frame as PACKETS_PER_FRAME FU-A packets; a failed send ends the connection.
		 */
		private synchronized void sendFrame() {
			int nalType = (m_frame % FPS == 0) ? 5 : 1;
			int rtpLen = 12 + 2 + PAYLOAD_SIZE;
			try {
				for (int p = 0; p < PACKETS_PER_FRAME; p++) {
					boolean last = (p == PACKETS_PER_FRAME - 1);
					byte[] pkt = new byte[4 + rtpLen];
					pkt[0] = '$';
					pkt[1] = (byte) m_rtpChannel;
					pkt[2] = (byte) (rtpLen >> 8);
					pkt[3] = (byte) rtpLen;
					pkt[4] = (byte) 0x80;  // RTP version 2
					pkt[5] = (byte) ((last ? 0x80 : 0) | PAYLOAD_TYPE);
					pkt[6] = (byte) (m_seq >> 8);
					pkt[7] = (byte) m_seq;
					for (int i = 0; i < 4; i++) {
						pkt[8 + i] = (byte) (m_timestamp >>> (24 - 8 * i));
						pkt[12 + i] = (byte) (m_ssrc >>> (24 - 8 * i));
					}
					pkt[16] = (byte) (0x60 | 28);  // FU indicator: NRI 3, type FU-A
					pkt[17] = (byte) ((p == 0 ? 0x80 : 0) | (last ? 0x40 : 0) | nalType);
					for (int k = 0; k < PAYLOAD_SIZE; k++)
						pkt[18 + k] = (byte) (m_seq + k);
					synchronized (m_out) {
						m_out.write(pkt);
						m_out.flush();
					}
					m_seq = (m_seq + 1) & 0xffff;
				}
				m_timestamp += 90000 / FPS;
				m_frame++;
			}
			catch (IOException e) {
				close();
			}
		}

		private synchronized void pause() {
			if (m_playing != null) {
				m_playing.cancel(false);
				m_playing = null;
			}
		}

		private void close() {
			s_open.remove(this);
			pause();
			m_sender.shutdown();
			try {
				if (!m_sock.isClosed()) {
					m_sock.close();
					System.out.println("connection from port " + m_sock.getPort() + " closed");
				}
			}
			catch (IOException e) {}
		}
	}
}
