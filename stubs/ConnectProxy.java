/*
 * ConnectProxy: a stand-in for the system's HTTP proxy that the live-video bridge's forward proxy
 * (FwdProxyControl / FwdProxy) goes through. A plain HTTP CONNECT proxy on 127.0.0.1: it answers
 * "CONNECT host:port" with 200 and then copies bytes both ways; with USER and PASSWORD given it
 * asks for Basic credentials in Proxy-Authorization and answers 407 without the right ones. Any
 * other method gets 405. It prints each request line and its answer's status to stdout.
 *
 * Start: java stubs/ConnectProxy.java PORT [USER PASSWORD]    (PORT 0 takes a free port; the first
 * line printed, "ConnectProxy listening on 127.0.0.1:PORT", names it)
 */

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class ConnectProxy {
	static String s_credentials;  // the Proxy-Authorization value required, or null

	public static void main(String[] args) throws IOException {
		if (args.length != 1 && args.length != 3) {
			System.err.println("usage: java stubs/ConnectProxy.java PORT [USER PASSWORD]");
			System.exit(2);
		}
		if (args.length == 3)
			s_credentials = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1"));
		System.out.println("ConnectProxy listening on 127.0.0.1:" + server.getLocalPort());
		while (true) {
			Socket client = server.accept();
			new Thread(() -> serve(client), "ConnectProxy-" + client.getPort()).start();
		}
	}

	/** Reads one request head, byte by byte so that no tunnelled byte is taken with it. */
	static String readHead(InputStream in) throws IOException {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1) {
			head.write(c);
			String s = head.toString(StandardCharsets.ISO_8859_1);
			if (s.endsWith("\r\n\r\n") || s.endsWith("\n\n")) return s;
		}
		return null;
	}

	static void serve(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			String head = readHead(in);
			if (head == null) return;
			String[] lines = head.split("\r?\n");
			String[] request = lines[0].split(" ");
			String authorization = null;
			for (String line : lines) {
				int colon = line.indexOf(':');
				if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("Proxy-Authorization"))
					authorization = line.substring(colon + 1).trim();
			}
			String status;
			// Only CONNECT is served here. A general HTTP proxy also forwards plain requests such
			// as GET, which get 405 in this stub.
			if (request.length < 3 || !request[0].equals("CONNECT")) status = "405 Method Not Allowed";
			else if (s_credentials != null && !s_credentials.equals(authorization)) status = "407 Proxy Authentication Required";
			else status = "200 Connection established";
			String logLine = lines[0] + (authorization != null ? " (with credentials)" : "") + " -> ";
			if (!status.startsWith("200")) {
				System.out.println(logLine + status);
				out.write(("HTTP/1.0 " + status + "\r\n"
					+ (status.startsWith("407") ? "Proxy-Authenticate: Basic realm=\"proxy\"\r\n" : "")
					+ "Content-Length: 0\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				return;
			}
			int colon = request[1].lastIndexOf(':');
			Socket target;
			try {
				target = new Socket(request[1].substring(0, colon), Integer.parseInt(request[1].substring(colon + 1)));
			} catch (IOException | RuntimeException e) {
				System.out.println(logLine + "502 Bad Gateway (" + e + ")");
				out.write("HTTP/1.0 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			System.out.println(logLine + status);
			try (Socket server = target) {
				out.write(("HTTP/1.0 " + status + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
				out.flush();
				Thread up = new Thread(() -> copy(in, server));
				up.start();
				copy(server.getInputStream(), c);
				up.join();
			}
		} catch (IOException | InterruptedException | RuntimeException e) {
			System.out.println("connection ended: " + e);
		}
	}

	/** Copies until the input ends, then closes the output's socket side so the peer sees the end. */
	static void copy(InputStream in, Socket to) {
		byte[] buffer = new byte[8192];
		try {
			int n;
			while ((n = in.read(buffer)) != -1) to.getOutputStream().write(buffer, 0, n);
			to.shutdownOutput();
		} catch (IOException e) {
			try { to.close(); } catch (IOException ignored) {}
		}
	}
}
