package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import com.normetro.http.util.Base64;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;

/**
 * One forwarded connection: connects a client accepted by FwdProxyControl to its server through the
 * HTTP proxy with a CONNECT, logging in with the proxy credentials (Basic) when the proxy answers
 * 407, then copies bytes both ways until stopped. Its end, whatever the cause, is reported once
 * through FwdProxyListener.FwdProxyErrCallback, unless stop came first.
 */
public class FwdProxy implements Runnable {
	private static final String LOG_TAG = "FwdProxy";
	private static final int CONNECT_TIMEOUT = 10000;  // ms to reach the proxy, and for its answer
	private static final int REGISTER_TIMEOUT = 5000;  // ms to wait for the client port's server

	/**
	 * Off by default; when set, the steps of each connection are logged.
	 */
	boolean doLog = false;
	/**
	 * Also set by stop from other threads; both copy loops check it before each read.
	 */
	volatile boolean m_Done = false;  // read by StreamReader

	private FwdProxyListener m_listener;
	private String m_id;
	private Socket m_clientSocket;
	private Socket m_proxySocket;
	private String m_serverAddr;  // null: the server registered for the client's port
	private int m_serverPort;
	private Proxy m_Proxy;
	private Thread m_thread;
	private String m_statusLine;  // the proxy's last answer, e.g. "HTTP/1.1 200 Connection established"

	public FwdProxy(FwdProxyListener listener, String id, Socket clientSocket, String serverAddr, int serverPort, Proxy proxy) {
		m_listener = listener;
		m_id = id;
		m_clientSocket = clientSocket;
		m_proxySocket = null;
		m_serverAddr = serverAddr;
		m_serverPort = serverPort;
		m_Proxy = proxy;
		m_thread = null;
	}

	public void start() {
		// A second call does nothing.
		if (m_thread == null) {
			m_thread = new Thread(this, "FwdProxy" + m_id);
			m_thread.start();
		}
	}

	/**
	 * Ends the connection without reporting it; the caller drops this worker itself.
	 */
	public synchronized void stop() {
		// m_Done is set before the sockets close, so the exceptions this causes in the copies and
		// connect are not reported: finish returns.
		m_Done = true;
		close(m_clientSocket);
		close(m_proxySocket);
	}

	public void run() {
		try {
			InetSocketAddress server = getServer();
			if (server == null) {
				finish("No server registered for client port " + m_clientSocket.getPort());
				return;
			}
			// Credentials are sent at once only after another worker got through with them;
			// otherwise the first try goes without them.
			boolean withAuth = (m_listener.getAuthenState() == AuthState.AUTHENTICATED);
			int status = connectProxy(server, withAuth);
			// A 407 answered to credentials already sent is a refusal, and there is no second try.
			if (status == 407 && !withAuth) {
				if (m_listener.getProxyUsername() == null || m_listener.getProxyPassword() == null) {
					m_listener.setAuthenState(AuthState.AUTH_REQUIRED);
					finish("Proxy authentication required");
					return;
				}
				// The 407 may close the connection, so the login goes on a new one.
				withAuth = true;
				status = connectProxy(server, true);
			}
			if (status == 407) {
				m_listener.setAuthenState(AuthState.AUTH_FAILED);
				finish("Proxy authentication failed");
				return;
			}
			// Any other non-2xx answer, such as 403 or 502, ends the connection with the proxy's
			// status line.
			if (status / 100 != 2) {
				finish("Proxy CONNECT failed: " + m_statusLine);
				return;
			}
			if (withAuth)
				m_listener.setAuthenState(AuthState.AUTHENTICATED);
			if (doLog)
				Log.d(LOG_TAG, "FwdProxy id=" + m_id + " tunnel to " + server + " open");

			// The rx thread copies proxy to client, and this thread copies client to proxy.
			// Whichever ends first closes both sockets through finish, which ends the other, and
			// m_Done keeps the second end unreported.
			final InputStream proxyIn = m_proxySocket.getInputStream();
			final OutputStream clientOut = m_clientSocket.getOutputStream();
			new Thread(new Runnable() {
				public void run() {
					copy(proxyIn, clientOut);
				}
			}, "FwdProxy" + m_id + "rx").start();
			copy(m_clientSocket.getInputStream(), m_proxySocket.getOutputStream());
		}
		catch (Exception e) {
			// This also catches the NumberFormatException of a status code that is not a number,
			// and an InterruptedException.
			finish(e.toString());
		}
	}

	/**
	 * The server given to the constructor, else the one registered for the client's port; the
	 * bridge registers its port once connected, which may come just after the accept.
	 */
	private InetSocketAddress getServer() throws InterruptedException {
		if (m_serverAddr != null)
			return new InetSocketAddress(m_serverAddr, m_serverPort);
		long start = System.currentTimeMillis();
		InetSocketAddress server;
		// Polls every 100 ms for up to 5 s, or until stopped, and returns null when nothing was
		// registered.
		while ((server = m_listener.getRemoteServerAddr(m_clientSocket.getPort())) == null
				&& !m_Done && System.currentTimeMillis() - start < REGISTER_TIMEOUT)
			Thread.sleep(100);
		return server;
	}

	/**
	 * Opens a new connection to the proxy, asks it for a tunnel to the server and returns the
	 * status code of its answer.
	 */
	private int connectProxy(InetSocketAddress server, boolean withAuth) throws IOException, InterruptedException {
		// Closes the socket of a first try answered 407 before the retry.
		close(m_proxySocket);
		// The default ProxySelector gives the proxy's address unresolved.
		InetSocketAddress proxyAddr = (InetSocketAddress) m_Proxy.address();
		if (proxyAddr.isUnresolved())
			proxyAddr = new InetSocketAddress(proxyAddr.getHostString(), proxyAddr.getPort());
		Socket sock = new Socket();
		// The check and the assignment hold stop's lock. A stop that comes before gets "stopped";
		// one that comes after closes this socket and ends the connect.
		synchronized (this) {
			if (m_Done)
				throw new IOException("stopped");
			m_proxySocket = sock;
		}
		sock.connect(proxyAddr, CONNECT_TIMEOUT);

		String target = server.getHostString() + ":" + server.getPort();
		StringBuilder request = new StringBuilder();
		request.append("CONNECT ").append(target).append(" HTTP/1.1\r\n");
		request.append("Host: ").append(target).append("\r\n");
		if (withAuth) {
			String userPass = m_listener.getProxyUsername() + ":" + m_listener.getProxyPassword();
			request.append("Proxy-Authorization: Basic ")
				.append(Base64.encodeBytes(userPass.getBytes("UTF-8"))).append("\r\n");
		}
		request.append("\r\n");
		// ISO-8859-1 writes each char of the request as one byte.
		sock.getOutputStream().write(request.toString().getBytes("ISO-8859-1"));
		sock.getOutputStream().flush();

		// The answer is read up to its blank line only, so that no tunnelled byte goes with it;
		// the read timeout ends a silent proxy's wait.
		sock.setSoTimeout(CONNECT_TIMEOUT);
		byte[] buffer = new byte[8192];
		int[] readCount = { 0 };
		Object monitor = new Object();
		StreamReader reader = new StreamReader(this, readCount, new HeaderStream(sock.getInputStream()), buffer, monitor);
		// The reader starts while this thread holds monitor, so the reader can only take the
		// monitor once wait has released it.
		synchronized (monitor) {
			reader.start();
			monitor.wait();
		}
		// With the timeout cleared, the open tunnel may stay idle for any length of time.
		sock.setSoTimeout(0);

		// Only the first line is kept; "\r?\n" accepts a bare LF too.
		m_statusLine = new String(buffer, 0, readCount[0], "ISO-8859-1").split("\r?\n", 2)[0];
		if (doLog)
			Log.d(LOG_TAG, "FwdProxy id=" + m_id + " CONNECT " + target + ": " + m_statusLine);
		String[] parts = m_statusLine.split(" ");
		// An empty answer gives a single empty part and throws. "HTTP/1.1 407 Proxy Authentication
		// Required" gives 407.
		if (parts.length < 2 || !parts[0].startsWith("HTTP/"))
			throw new IOException("No answer from proxy to CONNECT " + target);
		return Integer.parseInt(parts[1]);
	}

	private void copy(InputStream in, OutputStream out) {
		String reason = "Connection closed";
		try {
			byte[] buffer = new byte[8192];
			int n;
			while (!m_Done && (n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
				// Each chunk is flushed so interactive data is passed on at once.
				out.flush();
			}
		}
		catch (IOException e) {
			reason = e.toString();
		}
		// A plain end of stream is reported too, as "Connection closed".
		finish(reason);
	}

	/**
	 * Ends the connection and reports it, once and only when not stopped from outside.
	 */
	private void finish(String err) {
		// The check and the stop share one lock, so only the first caller reports. The callback
		// runs outside the lock.
		synchronized (this) {
			if (m_Done)
				return;
			stop();
		}
		if (doLog)
			Log.d(LOG_TAG, "FwdProxy id=" + m_id + " ended: " + err);
		m_listener.FwdProxyErrCallback(err, m_id);
	}

	private static void close(Socket sock) {
		try {
			if (sock != null)
				sock.close();
		}
		catch (IOException e) {}
	}

	/**
	 * Ends at the blank line that closes the proxy's answer header.
	 */
	private static class HeaderStream extends FilterInputStream {
		/**
		 * The last four bytes are packed into one int. 0x0D0A0D0A is CR LF CR LF, and once it is
		 * seen read() returns -1 without reading further.
		 */
		private int m_last4 = 0;

		HeaderStream(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			if (m_last4 == 0x0D0A0D0A)
				return -1;
			int next = in.read();
			if (next != -1)
				m_last4 = (m_last4 << 8) | next;
			return next;
		}
	}
}
