package com.elnotra.applets.bridgeapplet;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLException;

/** The live-video bridge between the relay stand-in (a child process) and a short RTSP player. */
@RunWith(RobolectricTestRunner.class)
public class BridgeAppletTest {
	/** Each callback as text: "ready URL", "error MESSAGE", "reconnect". */
	final BlockingQueue<String> m_events = new LinkedBlockingQueue<String>();
	/**
	 * The relay's output lines, which awaitLine searches.
	 */
	final BlockingQueue<String> m_relayLog = new LinkedBlockingQueue<String>();
	Process m_relay;
	BridgeApplet m_applet;
	/** Parameters of the bridge besides those startBridge sets. */
	final HashMap<String, String> m_params = new HashMap<String, String>();

	/** Starts a stand-in (java stubs/X.java args) whose output lines go to log. */
	static Process startStub(final BlockingQueue<String> log, String... args) throws IOException, InterruptedException {
		String[] command = new String[args.length + 1];
		// Uses the running JVM's own java launcher; given a .java file, it runs that source file
		// directly.
		command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		System.arraycopy(args, 0, command, 1, args.length);
		// Merges stderr into stdout, so error lines reach the log too and only one pipe needs
		// draining.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		final BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
		new Thread() {
			public void run() {
				try {
					// Draining the output keeps the child from blocking on a full pipe; the loop
					// ends when the process exits.
					for (String line; (line = out.readLine()) != null; ) log.add(line);
				} catch (IOException e) {}
			}
		}.start();
		return process;
	}

	/** Starts the relay stand-in and gives its port. */
	int startRelay() throws IOException, InterruptedException {
		m_relay = startStub(m_relayLog, "stubs/RtspRelay.java", "0", "user", "pass");
		// The relay's port comes from its "listening on" line, so no port is fixed in the test.
		return port(awaitLine(m_relayLog, "RtspRelay listening on .*"));
	}

	/** The port at the end of a line. */
	static int port(String line) {
		// Takes what follows the last ':', so colons earlier in the line, as in an IPv6 address,
		// do not matter. For example, "...:41234" gives 41234.
		return Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
	}

	/** The next line that matches the pattern, within 30 s. */
	static String awaitLine(BlockingQueue<String> lines, String pattern) throws InterruptedException {
		// Lines that do not match are taken off the queue and lost, so a later awaitLine cannot
		// find them.
		for (String line; (line = lines.poll(30, TimeUnit.SECONDS)) != null; )
			if (line.matches(pattern)) return line;
		// fail throws, so the return only satisfies the method's return type.
		fail("no line matching " + pattern);
		return null;
	}

	/** The bridge's parameters for the relay's port: those startBridge sets, and m_params. */
	HashMap<String, String> params(int port, String password) {
		// A copy of m_params, so the fixed values below override any m_params entry of the same
		// name.
		HashMap<String, String> params = new HashMap<String, String>(m_params);
		params.put("url", "rtsp://127.0.0.1:" + port + "/live.sdp");
		params.put("server_ip", "127.0.0.1");
		params.put("server_port", String.valueOf(port));
		params.put("auth_user", "user");
		params.put("auth_password", password);
		params.put("osxsafari", "false");
		return params;
	}

	final BridgeTransportListener m_listener = new BridgeTransportListener() {
		public void ErrorCallback(String error) { m_events.add("error " + error); }
		public void StatusCallback(String status) {}
		public void ReadyCallback(String rtspUrl) { m_events.add("ready " + rtspUrl); }
		public void ReconnectCallback() { m_events.add("reconnect"); }
	};

	/** Starts the bridge on the relay's port and gives its first callback. */
	String startBridge(int port, String password) throws InterruptedException {
		m_applet = new BridgeApplet(m_listener, params(port, password), new HashMap<String, String>());
		m_applet.start();
		// The first callback of any kind, for example "ready ..." or "error ...".
		return awaitLine(m_events, ".*");
	}

	/** Starts the relay and the bridge, and gives the URL that ReadyCallback hands the player. */
	String startReady() throws Exception {
		String ready = startBridge(startRelay(), "pass");
		assertTrue(ready, ready.matches("ready rtsp://127\\.0\\.0\\.1:\\d+/live\\.sdp"));
		// Drops the 6 characters of "ready ".
		return ready.substring(6);
	}

	@After
	public void tearDown() {
		// Each of these is null when the test failed before creating it.
		if (m_applet != null) m_applet.stop();
		if (m_relay != null) m_relay.destroy();
		if (m_socketThread != null) m_socketThread.quit();
	}

	/** Checks an RTP packet of the relay from offset on: its payload, and its sequence number after the one before (-1: none); gives its number. */
	public static int checkRtp(byte[] packet, int offset, int seq) {
		// The RTP sequence number is bytes 2 and 3 of the header, big-endian.
		int packetSeq = ((packet[offset + 2] & 0xFF) << 8) | (packet[offset + 3] & 0xFF);
		// Numbers wrap at 16 bits, so 65535 is followed by 0.
		if (seq >= 0) assertEquals((seq + 1) & 0xFFFF, packetSeq);
		// Payload byte k is the low byte of packetSeq + k. For example, packet 300 starts with 44.
		for (int k = 0; offset + 14 + k < packet.length; k++) assertEquals((byte) (packetSeq + k), packet[offset + 14 + k]);
		return packetSeq;
	}

	/** The player's side: RTSP requests on one connection, and the '$'-framed packets after them. */
	public static class Player {
		final Socket m_sock;
		public final DataInputStream m_in;
		OutputStream m_out;
		int m_cseq = 1;

		public Player(String url) throws IOException {
			m_sock = new Socket("127.0.0.1", Integer.parseInt(url.replaceAll(".*:(\\d+)/.*", "$1")));
			// A 30 s timeout, so a missing answer fails the test instead of hanging it.
			m_sock.setSoTimeout(30000);
			m_in = new DataInputStream(m_sock.getInputStream());
			m_out = m_sock.getOutputStream();
		}

		/** Sends a request, its text in as many writes as pieces, and gives its answer (head and body), skipping the packets before it. */
		String request(String method, String url, String headers, int pieces) throws Exception {
			// CSeq starts at 1 and rises with each request. Each line in headers must end with
			// CRLF; the last CRLF ends the head.
			byte[] request = (method + " " + url + " RTSP/1.0\r\nCSeq: " + m_cseq++ + "\r\n" + headers + "\r\n").getBytes(StandardCharsets.US_ASCII);
			for (int i = 0; i < pieces; i++) {
				// The pause sends the pieces separately, so the bridge has to join them into one
				// request.
				if (i > 0) Thread.sleep(300);
				// Piece i covers i * length / pieces up to (i + 1) * length / pieces. For example,
				// 100 bytes in 3 pieces gives 33, 33 and 34 bytes.
				m_out.write(request, i * request.length / pieces, (i + 1) * request.length / pieces - i * request.length / pieces);
			}
			byte c;
			while ((c = m_in.readByte()) == '$') m_in.skipBytes(1 + m_in.readUnsignedShort());
			StringBuilder answer = new StringBuilder().append((char) c);
			while (answer.indexOf("\r\n\r\n") < 0) answer.append((char) m_in.readByte());
			int length = answer.indexOf("Content-Length: ") < 0 ? 0 : Integer.parseInt(answer.toString().replaceAll("(?s).*Content-Length: (\\d+).*", "$1"));
			byte[] body = new byte[length];
			m_in.readFully(body);
			return answer + new String(body, StandardCharsets.US_ASCII);
		}

		public String request(String method, String url, String headers) throws Exception {
			return request(method, url, headers, 1);
		}

		/** Reads a '$'-framed packet of channel 0 and checks it after the one before (-1: none); gives its number. */
		int readPacket(int seq) throws IOException {
			// An interleaved packet: '$', channel 0, then a 16-bit length.
			assertEquals('$', m_in.read());
			assertEquals(0, m_in.read());
			byte[] packet = new byte[m_in.readUnsignedShort()];
			m_in.readFully(packet);
			return checkRtp(packet, 0, seq);
		}

		/** OPTIONS, DESCRIBE and SETUP of the video track with the transport given; gives the Session header. */
		public String setup(String url, String transport, int describePieces) throws Exception {
			// Expects CSeq 1, so setup must be this Player's first exchange.
			assertTrue(request("OPTIONS", url, "").startsWith("RTSP/1.0 200 OK\r\nCSeq: 1\r\n"));
			String sdp = request("DESCRIBE", url, "Accept: application/sdp\r\n", describePieces);
			assertTrue(sdp, sdp.startsWith("RTSP/1.0 200 OK\r\n") && sdp.contains("\r\nm=video 0 RTP/AVP 96\r\n")
				&& sdp.contains("\r\na=rtpmap:96 H264/90000\r\na=fmtp:96 packetization-mode=1;profile-level-id=42001E\r\na=framerate:15\r\na=control:trackID=1\r\n"));
			String setup = request("SETUP", url + "/trackID=1", "Transport: " + transport + "\r\n");
			assertTrue(setup, setup.startsWith("RTSP/1.0 200 OK\r\n") && setup.contains("Transport: " + transport));
			// Returned as a whole header line, ready to append to the headers of later requests.
			return "Session: " + setup.replaceAll("(?s).*Session: ([0-9A-F]+).*", "$1") + "\r\n";
		}
	}

	/** A request in pieces is answered, one too long skipped; media go by UDP to the player's client_port; later PLAY and PAUSE reach the relay; an unknown method gets 501; TEARDOWN ends the player's connection. */
	@Test
	public void servesUdpPlayer() throws Exception {
		String url = startReady();
		Player player = new Player(url);
		DatagramSocket rtp = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		rtp.setSoTimeout(30000);
		int port = rtp.getLocalPort();
		// RTP goes to port and RTCP to port + 1, for example "client_port=50000-50001".
		String session = player.setup(url, "RTP/AVP;unicast;client_port=" + port + "-" + (port + 1), 3);
		// a request longer than the bridge parses at once (1600 bytes) is skipped, and the session goes on
		player.m_out.write(("SET_PARAMETER " + url + " RTSP/1.0\r\nCSeq: 99\r\n" + session + "Content-Length: 2000\r\n\r\n" + "x".repeat(2000))
			.getBytes(StandardCharsets.US_ASCII));
		// Gives the bridge time to read and drop the long request before PLAY is sent.
		Thread.sleep(300);
		assertTrue(player.request("PLAY", url, session).startsWith("RTSP/1.0 200 OK\r\n"));

		DatagramPacket packet = new DatagramPacket(new byte[2000], 2000);
		int seq = -1;
		// Ten datagrams, each numbered right after the one before.
		for (int i = 0; i < 10; i++) {
			rtp.receive(packet);
			seq = checkRtp(java.util.Arrays.copyOf(packet.getData(), packet.getLength()), 0, seq);
		}
		rtp.close();

		assertTrue(player.request("GET_PARAMETER", url, session).startsWith("RTSP/1.0 501 Not Implemented\r\n"));
		assertTrue(player.request("PAUSE", url, session).startsWith("RTSP/1.0 200 OK\r\n"));
		// The relay's log shows that PAUSE was passed on, not just answered by the bridge.
		awaitLine(m_relayLog, "PAUSE .*");
		assertTrue(player.request("PLAY", url, session).startsWith("RTSP/1.0 200 OK\r\n"));
		awaitLine(m_relayLog, "PLAY .*");
		assertTrue(player.request("TEARDOWN", url, session).startsWith("RTSP/1.0 200 OK\r\n"));
		// -1 shows that the bridge closed the player's connection after TEARDOWN.
		assertEquals(-1, player.m_in.read());
	}

	/** The relay dropping the connection gives ReconnectCallback and a new session, ready again. */
	@Test
	public void reconnectsWhenRelayDrops() throws Exception {
		String url = startReady();
		// Waits until the relay has seen SETUP, so the session exists before it is dropped.
		awaitLine(m_relayLog, "SETUP .*");
		m_relay.getOutputStream().write("drop\n".getBytes(StandardCharsets.US_ASCII));
		// Flushed because the pipe to the child may be buffered.
		m_relay.getOutputStream().flush();
		assertEquals("reconnect", awaitLine(m_events, ".*"));
		// Ready again with the same URL as before.
		assertEquals("ready " + url, awaitLine(m_events, ".*"));
		awaitLine(m_relayLog, "SETUP .*");
	}

	/** GetRtspURL by a stream's name: asked while start() runs, it gives the URL once the stream is ready; with numdelaystreams, each stream's, until its stop_stream. */
	@Test
	public void givesStreamUrlsByName() throws Exception {
		int port = startRelay();
		final String[] asked = new String[1];
		final Thread asker = new Thread() {
			public void run() { asked[0] = m_applet.GetRtspURL(); }
		};
		m_applet = new BridgeApplet(m_listener, params(port, "pass"), new HashMap<String, String>()) {
			public String getParameter(String name) {
				// read by start() once it has named the stream, before it registers it
				if (name.equals("delay_start")) asker.start();
				return super.getParameter(name);
			}
		};
		m_applet.start();
		// GetRtspURL must wait for the stream to be ready rather than return early, so the asker
		// only finishes with a URL.
		asker.join();
		assertTrue(asked[0], asked[0].matches("rtsp://127\\.0\\.0\\.1:\\d+/live\\.sdp"));
		m_applet.stop();

		m_params.put("numdelaystreams", "2");
		m_applet = new BridgeApplet(m_listener, params(port, "pass"), new HashMap<String, String>());
		m_applet.start();
		String first = m_applet.GetRtspURL("stream1"), second = m_applet.GetRtspURL("stream2");
		// The two streams get two different URLs.
		assertTrue(first + " " + second, (first + " " + second).matches("(rtsp://127\\.0\\.0\\.1:\\d+/live\\.sdp ?){2}") && !first.equals(second));
		m_applet.stop_stream("stream1");
		// A stopped stream gives "".
		assertEquals("", m_applet.GetRtspURL("stream1"));
		assertEquals(second, m_applet.GetRtspURL("stream2"));
	}

	/** An IcSSLSocket's listener, and its thread's: each whole line read, taken from the buffer, and each disconnect. */
	public static class Lines implements com.normetro.core.ThreadListener, com.normetro.network.SocketListener {
		final BlockingQueue<String> m_lines = new LinkedBlockingQueue<String>();
		public void threadBegin(com.normetro.core.Thread thread) {}
		public boolean threadQuit(com.normetro.core.Thread thread) { return true; }
		public void threadEnd(com.normetro.core.Thread thread) {}
		public void connectEvent(com.normetro.network.Socket socket) {}
		public void disconnectEvent(com.normetro.network.Socket socket, IOException e) { m_lines.add("disconnect"); }
		public void readEvent(com.normetro.network.Socket socket, ByteBuffer buffer, InetSocketAddress address) {
			// Decodes only the unread part of the buffer.
			String text = new String(buffer.array(), buffer.position(), buffer.remaining(), StandardCharsets.US_ASCII);
			for (int end; (end = text.indexOf("\r\n")) >= 0; text = text.substring(end + 2)) {
				m_lines.add(text.substring(0, end));
				// Moves past each whole line only, so a partial line stays in the buffer for the
				// next read.
				buffer.position(buffer.position() + end + 2);
			}
		}
	}

	int m_relayPort;
	com.normetro.core.Thread m_socketThread;

	/** Starts the relay over TLS (m_relayPort); gives an IcSSLSocket for it, unconnected, with its listener. */
	IcSSLSocket tlsRelaySocket(Lines lines) throws Exception {
		// "-Dtls" comes before the source file, so it is a JVM system property for the relay and
		// not a program argument.
		m_relay = startStub(m_relayLog, "-Dtls", "stubs/RtspRelay.java", "0", "user", "pass");
		m_relayPort = port(awaitLine(m_relayLog, "RtspRelay listening on .*"));
		IcSSLSocket.setContext(RuntimeEnvironment.getApplication());
		m_socketThread = com.normetro.core.Thread.create(lines, "IcSSLSocket");
		return new IcSSLSocket(m_socketThread, lines);
	}

	static ByteBuffer options() {
		return ByteBuffer.wrap("OPTIONS rtsp://127.0.0.1/live.sdp RTSP/1.0\r\nCSeq: 1\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
	}

	/** The relay over TLS reached under a name its certificate does not hold (at its address, 127.0.0.1): nothing goes to it, and the connection ends. */
	@Test
	public void refusesTlsRelayUnderOtherName() throws Exception {
		Lines lines = new Lines();
		IcSSLSocket socket = tlsRelaySocket(lines);
		socket.connect(null, new InetSocketAddress(InetAddress.getByAddress("relay.example", new byte[] { 127, 0, 0, 1 }), m_relayPort));
		try {
			// The send must fail with SSLException before the request reaches the relay.
			socket.send(options());
			fail("sent to a relay whose certificate names another host");
		} catch (SSLException e) {}
		assertEquals("disconnect", lines.m_lines.poll(10, TimeUnit.SECONDS));
		socket.disconnect();
	}

	/** An IcSSLSocket to the relay over TLS: an answer longer than its receive buffer comes whole, as its listener takes the lines; connecting again closes the first connection. */
	@Test
	public void tlsSocketKeepsWhatItReadsAndClosesOldConnection() throws Exception {
		Lines lines = new Lines();
		IcSSLSocket socket = tlsRelaySocket(lines);
		// 64 bytes is less than the OPTIONS answer, so it arrives over several reads and partial
		// lines must be kept.
		socket.setRxBufferSize(64);
		InetSocketAddress relay = new InetSocketAddress("127.0.0.1", m_relayPort);
		socket.connect(null, relay);
		socket.send(options());
		// The final "" is the empty line that ends the answer's head.
		for (String line : new String[] { "RTSP/1.0 200 OK", "CSeq: 1", "Server: RtspRelay", "Public: OPTIONS, DESCRIBE, SETUP, PLAY, PAUSE, TEARDOWN", "" })
			assertEquals(line, lines.m_lines.poll(10, TimeUnit.SECONDS));

		// The first connection's local port, used to find its close in the relay's log.
		int first = ((InetSocketAddress) socket.getLocalAddress()).getPort();
		socket.connect(null, relay);
		// Connecting the same socket again must close the first connection, which the relay logs.
		awaitLine(m_relayLog, "connection from port " + first + " closed");
		socket.disconnect();
	}
}
