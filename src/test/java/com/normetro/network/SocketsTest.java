/*
 * Exercises TCP and UDP sockets run by a core Thread. Every socket operation goes through
 * Net.call, which uses invokeSync to run one of Net's public methods on the network thread. Socket
 * callbacks arrive on that thread and are turned into text lines on the events queue. The test
 * thread reads them with next, which waits up to three seconds and gives null if no event arrives,
 * so a missing event fails the following assertEquals.
 */
package com.normetro.network;

import static org.junit.Assert.*;

import com.normetro.core.Thread;
import com.normetro.core.ThreadListener;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SocketsTest {
	/** Records every event as text, and does the socket calls on the network thread. */
	public static class Net implements ThreadListener, ListenSocketListener, SocketListener {
		/**
		 * The queue hands event text from the network thread to the test thread.
		 */
		final BlockingQueue<String> events = new LinkedBlockingQueue<String>();
		/**
		 * Set in threadBegin, which the core tests show has run before create returns, so call can
		 * use it at once.
		 */
		Thread thread;
		/**
		 * Volatile because acceptEvent sets it on the network thread and the test thread reads it
		 * to send and close.
		 */
		volatile Socket accepted;

		public void threadBegin(Thread t) { thread = t; }
		public boolean threadQuit(Thread t) { return true; }
		public void threadEnd(Thread t) {}

		/**
		 * Each accepted channel is wrapped in a new TCPSocket on the same thread with this Net as
		 * listener, so its reads and its disconnect reach the same queue.
		 */
		public void acceptEvent(ListenSocket socket, SocketChannel channel) {
			try {
				TCPSocket s = new TCPSocket(thread, this);
				s.attach(channel);
				accepted = s;
				events.add("accept");
			} catch (IOException e) {
				events.add("accept failed " + e);
			}
		}
		public void connectEvent(Socket socket) { events.add("connect"); }
		/**
		 * Only the accepted socket is labelled accepted; any other socket, UDP ones included,
		 * reports as client.
		 */
		public void disconnectEvent(Socket socket, IOException ex) { events.add("disconnect " + (socket == accepted ? "accepted" : "client")); }
		public void readEvent(Socket socket, ByteBuffer buffer, InetSocketAddress remote) {
			// Copies just the remaining bytes and decodes them as US-ASCII, matching how send
			// encodes.
			byte[] b = new byte[buffer.remaining()];
			buffer.get(b);
			events.add((socket == accepted ? "server read " : "client read ") + new String(b, StandardCharsets.US_ASCII));
		}

		public ListenSocket listen(Integer port) throws IOException {
			ListenSocket l = new ListenSocket(thread, this);
			l.open(new InetSocketAddress("127.0.0.1", port));
			return l;
		}
		public Socket open(Socket s, Integer localPort, Integer remotePort) throws IOException {
			// A null port means no address: the TCP client passes no local address and the UDP
			// sockets no remote one.
			s.connect(localPort == null ? null : new InetSocketAddress("127.0.0.1", localPort), remotePort == null ? null : new InetSocketAddress("127.0.0.1", remotePort));
			return s;
		}
		public void send(Socket s, String text, Integer port) throws IOException {
			s.sendTo(ByteBuffer.wrap(text.getBytes(StandardCharsets.US_ASCII)), port == null ? null : new InetSocketAddress("127.0.0.1", port));
		}
		public void close(Socket s) { s.disconnect(); }

		Object call(String method, Object... args) throws IOException {
			Class<?>[] types = new Class<?>[args.length];
			// Builds the types invokeSync matches on: Socket for any socket, String for text, and
			// Integer for anything else, so a null argument counts as Integer; in open, (socket,
			// null, port) gives Socket, Integer, Integer.
			for (int i = 0; i < args.length; i++) types[i] = args[i] instanceof Socket ? Socket.class : args[i] instanceof String ? String.class : Integer.class;
			return thread.invokeSync(this, method, types, args);
		}
		String next() throws InterruptedException {
			return events.poll(3, TimeUnit.SECONDS);
		}
	}

	/**
	 * Binding port 0 lets the system pick a free port, which is given back once the socket is
	 * closed, leaving it free for the test to listen on or, in the closed-port test, to find
	 * nobody listening.
	 */
	static int freePort() throws IOException {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Test
	public void tcpConnectionCarriesBytesBothWaysAndReportsThePeersClose() throws Exception {
		Net net = new Net();
		Thread t = Thread.create(net, "net");
		int port = freePort();
		assertNotNull(net.call("listen", port));
		Socket client = (Socket) net.call("open", new TCPSocket(t, net), null, port);
		// The server's accept and the client's connect may arrive in either order, so both events
		// are read and checked together.
		String first = net.next(), second = net.next();
		assertTrue(first + "," + second, (first + second).contains("accept") && (first + second).contains("connect"));

		net.call("send", client, "hello", port);
		assertEquals("server read hello", net.next());
		net.call("send", net.accepted, "world", port);
		assertEquals("client read world", net.next());

		// Closing the server side must show up as a disconnect on the client.
		net.call("close", net.accepted);
		assertEquals("disconnect client", net.next());
		// toString runs on the network thread and must show that the client has dropped both its
		// selector and its channel.
		assertEquals(TCPSocket.class.getName() + "[Selector: null, No channel]", t.invokeSync(client, "toString", new Class<?>[0], new Object[0]));
		t.quit();
	}

	/** The listener waits for a message that never fits the 128 KB receive buffer: the connection ends. */
	@Test
	public void aMessageLargerThanTheReceiveBufferEndsTheConnection() throws Exception {
		Net net = new Net() {
			// Reads nothing from the buffer, so data piles up unread.
			@Override public void readEvent(Socket socket, ByteBuffer buffer, InetSocketAddress remote) {}
		};
		Thread t = Thread.create(net, "net");
		int port = freePort();
		net.call("listen", port);
		Socket client = (Socket) net.call("open", new TCPSocket(t, net), null, port);
		net.next();
		net.next();
		// 140000 bytes exceed 128 KB, which is 131072 bytes, so the unread data cannot fit and the
		// accepted side is expected to disconnect.
		net.call("send", client, "x".repeat(140000), port);
		assertEquals("disconnect accepted", net.next());
		t.quit();
	}

	@Test
	public void connectingToAClosedPortReportsADisconnect() throws Exception {
		Net net = new Net();
		Thread t = Thread.create(net, "net");
		// Nothing listens on the fresh port, so the connect attempt must end in a disconnect
		// event, not a connect.
		net.call("open", new TCPSocket(t, net), null, freePort());
		assertEquals("disconnect client", net.next());
		t.quit();
	}

	@Test
	public void udpPairExchangesADatagram() throws Exception {
		Net net = new Net();
		Thread t = Thread.create(net, "net");
		int a = freePort(), b = freePort();
		// Both UDP sockets bind a local port and name no remote; the datagram sent from port a to
		// port b arrives on the second socket, which reports as client since it is not the
		// accepted one.
		Socket sa = (Socket) net.call("open", new UDPSocket(t, net), a, null);
		net.call("open", new UDPSocket(t, net), b, null);
		net.call("send", sa, "datagram", b);
		assertEquals("client read datagram", net.next());
		t.quit();
	}
}
