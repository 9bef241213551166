/*
 * WebPortal - a stand-in for the home-security web portal that the app loads in its WebView.
 *
 * An HTTP server on 127.0.0.1 (JDK only) serving the portal pages the app's URLs name, under any
 * path prefix (the app's server entries use /portal/, /mobile/ and the root, which the portal
 * takes as /mobile/ as the app does):
 *   <prefix>access/signin.jsp      sign-in form; a POST with username and password opens a session
 *                                  (cookie PORTALSESSION) and redirects to the summary
 *   <prefix>summary/maSummary.jsp  the signed-in page, with links to the clips
 *   <prefix>access/signout.jsp     ends the session
 *   <prefix>access/forgot.jsp      the forgotten-password page
 *   <prefix>media/clip.jsp?id=N&format=mp4   clip N (1 to 3) as a small generated MP4 file; needs a session
 *   /learnmore.html                the welcome screen's Learn more page
 *   /error_500.html                where a request that fails inside the portal is sent
 * Any other path without a file name (/, /mobile, /portal/) redirects to its sign-in page.
 * With __icWKUI__=YES in the query (the app adds it) a page carries the script the app talks to:
 * launchedByShellAdvanced/launchedByShell answer shell.appReady(), reportNextConnectionStatusToShell
 * answers shell.appConnectionOk() or shell.appReconnect(), maAjax.load ends with
 * shell.dismissProgressBar(), and backButtonPressed closes the summary's details.
 *
 * Run: java stubs/WebPortal.java [port] [user:password ...]   (defaults: 18080 and demo:demo;
 * port 0 takes a free port). It prints "WebPortal on http://127.0.0.1:PORT/" once it listens.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class WebPortal implements HttpHandler {

	public static final int DEFAULT_PORT = 18080;
	static final String SESSION_COOKIE = "PORTALSESSION";
	static final int CLIP_COUNT = 3;

	static final String SHELL_SCRIPT = """
		<script>
		function launchedByShellAdvanced(options) { shell.appReady(); }
		function launchedByShell() { shell.appReady(); }
		function reportNextConnectionStatusToShell() {
			var x = new XMLHttpRequest();
			x.onreadystatechange = function() {
				if (x.readyState == 4) { if (x.status == 200) shell.appConnectionOk(); else shell.appReconnect(); }
			};
			x.open('GET', location.href, true);
			x.send();
		}
		var maAjax = { load: function(uri) {
			var x = new XMLHttpRequest();
			x.onreadystatechange = function() { if (x.readyState == 4) shell.dismissProgressBar(); };
			x.open('GET', uri, true);
			x.send();
		} };
		function showDetails(on) {
			var d = document.getElementById('details');
			if (d) d.style.display = on ? 'block' : 'none';
			if (on) shell.takeBackButtonControl(); else shell.releaseBackButtonControl();
		}
		function backButtonPressed() { showDetails(false); }
		</script>
		""";

	private final Map<String, String> mAccounts;
	private final Map<String, String> mSessions = new ConcurrentHashMap<>();
	private final SecureRandom mRandom = new SecureRandom();
	private HttpServer mServer;

	public WebPortal(Map<String, String> accounts) {
		mAccounts = accounts;
	}

	/** Starts listening on 127.0.0.1; returns the port (port 0 takes a free one). */
	public int start(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		mServer.createContext("/", this);
		mServer.setExecutor(Executors.newCachedThreadPool());
		mServer.start();
		return mServer.getAddress().getPort();
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		Map<String, String> accounts = new LinkedHashMap<>();
		for (int i = 1; i < args.length; i++) {
			int colon = args[i].indexOf(':');
			accounts.put(args[i].substring(0, colon), args[i].substring(colon + 1));
		}
		if (accounts.isEmpty())
			accounts.put("demo", "demo");
		System.out.println("WebPortal on http://127.0.0.1:" + new WebPortal(accounts).start(port) + "/");
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String rawQuery = ex.getRequestURI().getRawQuery();
		Map<String, String> query = parseForm(rawQuery);
		int status;
		try {
			if (path.endsWith("/access/signin.jsp"))
				status = signin(ex, prefix(path, "access/signin.jsp"), rawQuery, query);
			else if (path.endsWith("/summary/maSummary.jsp"))
				status = summary(ex, prefix(path, "summary/maSummary.jsp"), rawQuery, query);
			else if (path.endsWith("/access/signout.jsp"))
				status = signout(ex, rawQuery, query);
			else if (path.endsWith("/access/forgot.jsp"))
				status = sendPage(ex, 200, "Forgot your password?", "<p>Ask your installer to reset your password.</p>"
						+ "<p><a href=\"signin.jsp\">Back to sign in</a></p>", query);
			else if (path.endsWith("/media/clip.jsp"))
				status = clip(ex, query);
			else if (path.equals("/learnmore.html"))
				status = sendPage(ex, 200, "About the service", "<p>Watch your home, its cameras and its clips from your phone.</p>", query);
			else if (path.equals("/error_500.html"))
				status = sendPage(ex, 500, "Server error", "<p>The portal had a problem. Please try again.</p>", query);
			else if (!path.substring(path.lastIndexOf('/') + 1).contains(".")) {
				// an entry URL: go to the sign-in page of its portal
				String dir = path.endsWith("/") ? path : path + "/";
				if (dir.equals("/"))
					dir = "/mobile/";
				status = redirect(ex, dir + "access/signin.jsp" + (rawQuery != null ? "?" + rawQuery : ""), null);
			} else
				status = send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
		} catch (Exception e) {
			e.printStackTrace();
			status = redirect(ex, "/error_500.html", null);
		}
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
	}

	private int signin(HttpExchange ex, String prefix, String rawQuery, Map<String, String> query) throws IOException {
		String again = rawQuery != null ? "?" + rawQuery : "";
		String message = "";
		if ("POST".equals(ex.getRequestMethod())) {
			Map<String, String> form = parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
			String user = form.getOrDefault("username", "");
			String password = mAccounts.get(user);
			if (password != null && password.equals(form.get("password"))) {
				byte[] token = new byte[16];
				mRandom.nextBytes(token);
				String session = java.util.HexFormat.of().formatHex(token);
				mSessions.put(session, user);
				return redirect(ex, prefix + "summary/maSummary.jsp" + again, SESSION_COOKIE + "=" + session + "; Path=/; HttpOnly");
			}
			message = "<p class=\"error\">Wrong user name or password.</p>";
		} else if (sessionUser(ex) != null)
			return redirect(ex, prefix + "summary/maSummary.jsp" + again, null);
		return sendPage(ex, 200, "Sign in", message
				+ "<form method=\"post\" action=\"signin.jsp" + escape(again) + "\">"
				+ "<p><input name=\"username\" placeholder=\"User name\"></p>"
				+ "<p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
				+ "<p><button type=\"submit\">Sign in</button></p></form>"
				+ "<p><a href=\"forgot.jsp\">Forgot your password?</a></p>", query);
	}

	private int summary(HttpExchange ex, String prefix, String rawQuery, Map<String, String> query) throws IOException {
		String user = sessionUser(ex);
		if (user == null)
			return redirect(ex, prefix + "access/signin.jsp" + (rawQuery != null ? "?" + rawQuery : ""), null);
		boolean inShell = "YES".equalsIgnoreCase(query.get("__icWKUI__"));
		StringBuilder body = new StringBuilder("<p>Signed in as " + escape(user) + ".</p><ul>");
		for (int id = 1; id <= CLIP_COUNT; id++)
			body.append("<li><a href=\"../media/clip.jsp?id=" + id + "&amp;format=mp4\">Clip " + id + "</a></li>");
		body.append("</ul>");
		if (inShell)
			body.append("<p><a href=\"javascript:showDetails(true)\">Account</a></p>"
					+ "<div id=\"details\" style=\"display:none\">"
					+ "<p><a href=\"javascript:shell.launchUrlInBrowser(location.origin + '/learnmore.html')\">Help</a></p>"
					+ "<p><a href=\"javascript:shell.launchAppSupportMail('support@localhost', 'Support', document.title)\">Contact support</a></p>"
					+ "<p><a href=\"javascript:shell.launchRateThisAppUrl()\">Rate this app</a></p></div>"
					+ "<p><a href=\"javascript:shell.signout()\">Sign out</a></p>");
		else
			body.append("<p><a href=\"../access/signout.jsp\">Sign out</a></p>");
		return sendPage(ex, 200, "Summary", body.toString(), query);
	}

	private int signout(HttpExchange ex, String rawQuery, Map<String, String> query) throws IOException {
		String session = sessionId(ex);
		if (session != null)
			mSessions.remove(session);
		ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
		return sendPage(ex, 200, "Signed out", "<p>You are signed out.</p><p><a href=\"signin.jsp"
				+ escape(rawQuery != null ? "?" + rawQuery : "") + "\">Sign in again</a></p>", query);
	}

	private int clip(HttpExchange ex, Map<String, String> query) throws IOException {
		if (sessionUser(ex) == null)
			return send(ex, 401, "text/plain", "sign in first".getBytes(StandardCharsets.UTF_8), null);
		int id;
		try {
			id = Integer.parseInt(query.getOrDefault("id", ""));
		} catch (NumberFormatException e) {
			id = 0;
		}
		if (id < 1 || id > CLIP_COUNT)
			return send(ex, 404, "text/plain", "no such clip".getBytes(StandardCharsets.UTF_8), null);
		return send(ex, 200, "video/mp4", clipBytes(id), null);
	}

	/** A small MP4 file: an ftyp box and an mdat box of id * 16 KB generated bytes. */
	static byte[] clipBytes(int id) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeInt(24);
		out.writeBytes("ftypisom");
		out.writeInt(0x200);
		out.writeBytes("isommp41");
		byte[] media = new byte[id * 16384];
		new Random(id).nextBytes(media);
		out.writeInt(8 + media.length);
		out.writeBytes("mdat");
		out.write(media);
		return bytes.toByteArray();
	}

	private String sessionId(HttpExchange ex) {
		String cookies = ex.getRequestHeaders().getFirst("Cookie");
		if (cookies != null)
			for (String cookie : cookies.split(";")) {
				String c = cookie.trim();
				if (c.startsWith(SESSION_COOKIE + "="))
					return c.substring(SESSION_COOKIE.length() + 1);
			}
		return null;
	}

	private String sessionUser(HttpExchange ex) {
		String session = sessionId(ex);
		return session != null ? mSessions.get(session) : null;
	}

	private static String prefix(String path, String page) {
		return path.substring(0, path.length() - page.length());
	}

	private int sendPage(HttpExchange ex, int status, String title, String body, Map<String, String> query) throws IOException {
		boolean inShell = "YES".equalsIgnoreCase(query.get("__icWKUI__"));
		String html = "<!DOCTYPE html><html lang=\"" + escape(query.getOrDefault("locale", "en")) + "\"><head>"
				+ "<meta charset=\"utf-8\"><title>" + escape(title) + "</title>" + (inShell ? SHELL_SCRIPT : "")
				+ "</head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
		return send(ex, status, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), null);
	}

	private int redirect(HttpExchange ex, String location, String cookie) throws IOException {
		ex.getResponseHeaders().add("Location", location);
		return send(ex, 302, "text/plain", new byte[0], cookie);
	}

	private int send(HttpExchange ex, int status, String type, byte[] body, String cookie) throws IOException {
		ex.getResponseHeaders().add("Content-Type", type);
		ex.getResponseHeaders().add("Cache-Control", "no-store");
		if (cookie != null)
			ex.getResponseHeaders().add("Set-Cookie", cookie);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
		return status;
	}

	private static Map<String, String> parseForm(String encoded) {
		Map<String, String> values = new HashMap<>();
		if (encoded != null)
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
							URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		return values;
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
