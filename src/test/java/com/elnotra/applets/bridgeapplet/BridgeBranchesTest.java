package com.elnotra.applets.bridgeapplet;

import static com.elnotra.applets.bridgeapplet.BridgeAppletTest.awaitLine;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/** The bridge's other branches: the forward proxy through the system's HTTP proxy, the relay's HTTP mode, and a player's RTSP-over-HTTP tunnel. */
@RunWith(RobolectricTestRunner.class)
public class BridgeBranchesTest {
	final BridgeAppletTest m_b = new BridgeAppletTest();
	final BlockingQueue<String> m_proxyLog = new LinkedBlockingQueue<String>();
	Process m_proxy;

	/** Starts the proxy stand-in (credentials: "" or "USER PASSWORD") and points the JVM's https proxy at it. */
	void startProxy(String credentials) throws Exception {
		// trim() drops the trailing space when credentials is "", so split yields no empty
		// argument. Port 0 lets the stub pick a free port, read back from its "listening on" line.
		m_proxy = BridgeAppletTest.startStub(m_proxyLog, ("stubs/ConnectProxy.java 0 " + credentials).trim().split(" "));
		System.setProperty("https.proxyHost", "127.0.0.1");
		// Both properties are JVM-wide and are set before the bridge starts, so its relay
		// connection goes through the stub.
		System.setProperty("https.proxyPort", String.valueOf(BridgeAppletTest.port(awaitLine(m_proxyLog, "ConnectProxy listening on .*"))));
	}

	@After
	public void tearDown() {
		m_b.tearDown();
		if (m_proxy != null) m_proxy.destroy();
		// Cleared so the proxy cannot leak into later tests running in the same JVM.
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
	}

	/** The relay is reached through the proxy: without credentials where it asks none, and with appletCookie's where it asks them. */
	@Test
	public void reachesRelayThroughProxy() throws Exception {
		startProxy("");
		int port = m_b.startRelay();
		String ready = m_b.startBridge(port, "pass");
		assertTrue(ready, ready.matches("ready rtsp://127\\.0\\.0\\.1:\\d+/live\\.sdp"));
		awaitLine(m_proxyLog, "CONNECT 127\\.0\\.0\\.1:" + port + " HTTP/1\\.1 -> 200 Connection established");
		m_b.m_applet.stop();
		// The relay keeps running, so the second round reuses the same port behind a new proxy.
		m_proxy.destroy();

		startProxy("puser ppass");
		m_b.m_params.put("appletCookie", "puser:ppass");
		assertTrue(m_b.startBridge(port, "pass").startsWith("ready "));
		// The proxy logs in order: first a bare CONNECT that it refuses with 407, then the retry
		// carrying appletCookie's credentials.
		awaitLine(m_proxyLog, "CONNECT 127\\.0\\.0\\.1:" + port + " HTTP/1\\.1 -> 407 .*");
		awaitLine(m_proxyLog, "CONNECT 127\\.0\\.0\\.1:" + port + " HTTP/1\\.1 \\(with credentials\\) -> 200 Connection established");
	}

	/** A proxy login refused, for want of credentials or for wrong ones, ends in ErrorCallback after the retries. */
	@Test
	public void refusedProxyLoginEndsInError() throws Exception {
		startProxy("puser ppass");
		int port = m_b.startRelay();
		m_b.startBridge(port, "pass");
		awaitLine(m_b.m_events, "error Cannot connect to camera\\. Retry later\\.");
		m_b.m_applet.stop();
		m_b.m_events.clear();

		m_b.m_params.put("appletCookie", "puser:wrong");
		m_b.startBridge(port, "pass");
		// Even with credentials the proxy answers 407, so the bridge must give up rather than
		// loop.
		awaitLine(m_proxyLog, ".* \\(with credentials\\) -> 407 .*");
		awaitLine(m_b.m_events, "error Cannot connect to camera\\. Retry later\\.");
	}

	/** With use_get the relay connection opens with an HTTP GET; once it is answered the RTSP session follows on it. */
	@Test
	public void httpModeOpensWithGet() throws Exception {
		m_b.m_params.put("use_get", "true");
		m_b.startReady();
		awaitLine(m_b.m_relayLog, "GET /live\\.sdp HTTP/1\\.0");
		awaitLine(m_b.m_relayLog, "OPTIONS rtsp://127\\.0\\.0\\.1:\\d+/live\\.sdp RTSP/1\\.0");
		awaitLine(m_b.m_relayLog, "SETUP .*");
	}

	/** A relay's refusal of the GET, its head in two pieces, ends the session; 406 tells of privacy mode. */
	@Test
	public void httpModeRefusalEndsInError() throws Exception {
		try (final ServerSocket relay = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			new Thread() {
				public void run() {
					try (Socket sock = relay.accept()) {
						OutputStream out = sock.getOutputStream();
						// The status line is split across two writes 300 ms apart, so the bridge
						// has to assemble the head from more than one read.
						out.write("HTTP/1.0 406 Not Acc".getBytes(StandardCharsets.US_ASCII));
						Thread.sleep(300);
						out.write("eptable\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
						// Keeps the connection open until the bridge closes it, so the error comes
						// from the 406 and not from an end of stream.
						sock.getInputStream().read();
					} catch (Exception e) {}
				}
			}.start();
			m_b.m_params.put("use_get", "true");
			assertEquals("error Camera is in privacy mode. Try again after privacy is turned off.", m_b.startBridge(relay.getLocalPort(), "pass"));
		}
	}

	/** A tunnel client (GET and POST sharing an x-sessioncookie) gets its base64 RTSP on the POST answered on the GET, then the media there; closing the POST ends the GET. */
	@Test
	public void servesTunnelledPlayer() throws Exception {
		String url = m_b.startReady();
		BridgeAppletTest.Player player = new BridgeAppletTest.Player(url);
		player.m_out.write("GET /live.sdp HTTP/1.0\r\nx-sessioncookie: 7f3a9c\r\nAccept: application/x-rtsp-tunnelled\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		StringBuilder head = new StringBuilder();
		while (head.indexOf("\r\n\r\n") < 0) head.append((char) player.m_in.readByte());
		assertEquals("HTTP/1.0 200 OK\r\nConnection: close\r\nContent-Type: application/x-rtsp-tunneled\r\n\r\n", head.toString());

		// The POST is a second connection to the port the GET used; the shared x-sessioncookie
		// pairs the two.
		final Socket post = new Socket("127.0.0.1", player.m_sock.getPort());
		post.getOutputStream().write("POST /live.sdp HTTP/1.0\r\nx-sessioncookie: 7f3a9c\r\nContent-Type: application/x-rtsp-tunnelled\r\nContent-Length: 32767\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		// From here the player's requests go base64-encoded on the POST, while its replies and the
		// media are still read from the GET's m_in.
		player.m_out = new OutputStream() {
			public void write(int b) throws IOException { write(new byte[] { (byte) b }, 0, 1); }
			public void write(byte[] b, int off, int len) throws IOException {
				// Each write is encoded on its own, as one base64 chunk.
				post.getOutputStream().write(Base64.getEncoder().encode(java.util.Arrays.copyOfRange(b, off, off + len)));
			}
		};
		String session = player.setup(url, "RTP/AVP/TCP;unicast;interleaved=0-1", 1);
		assertTrue(player.request("PLAY", url, session).startsWith("RTSP/1.0 200 OK\r\n"));
		int seq = -1;
		// Ten packets, each read given the previous sequence number, starting from -1.
		for (int i = 0; i < 10; i++) seq = player.readPacket(seq);

		post.close();
		// Returns only once the bridge closes the GET, which is what closing the POST must cause.
		while (player.m_in.read() >= 0) {}
	}

	/** The forward proxy's control listens on the port it gives once it is ready, and again when started after a stop. */
	@Test
	public void forwardProxyListensOnceReady() throws Exception {
		FwdProxyControl control = new FwdProxyControl(new BridgeApplet(null, new HashMap<String, String>(), null), 5900, Proxy.NO_PROXY);
		// Two rounds: the second checks that start() after stop() listens again.
		for (int i = 0; i < 2; i++) {
			control.start();
			// Busy-waits up to 1 s for IsReady; the port is read only after.
			for (long end = System.currentTimeMillis() + 1000; !control.IsReady() && System.currentTimeMillis() < end; ) {}
			int port = control.getListenPort();
			Thread.sleep(200);
			new Socket("127.0.0.1", port).close();
			control.stop();
		}
	}
}
