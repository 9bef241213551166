package com.elnotra.icontrolweb;

import static com.elnotra.icontrolweb.AppJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Toast;

import com.elnotra.androidmjpeg.MjpegActivity;
import com.elnotra.applets.bridgeapplet.BridgeAppletTest;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

/** The players, each started from IControlApp as the page starts it, on the stand-ins (child processes). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { AppJobsTest.ShowDialog.class, PlayersTest.LooperToast.class, PlayersTest.Surface.class, PlayersTest.Pages.class,
		PlayersTest.DeviceStop.class })
public class PlayersTest {
	// topBarAndCapture expects these exact URLs, with "picture" or "video" appended, in the page's
	// ajax call.
	static final String CAPTURE = "http://127.0.0.1:18080/portal/capture.jsp?type=";

	/** Toast as Android makes it: only on a thread with a Looper. */
	@Implements(Toast.class)
	public static class LooperToast extends ShadowToast {
		@Implementation
		protected static Toast makeText(Context context, CharSequence text, int duration) {
			// Makes a toast from a thread without a Looper fail the test, as it fails on a device.
			if (Looper.myLooper() == null)
				throw new RuntimeException("Can't toast on a thread that has not called Looper.prepare()");
			return ShadowToast.makeText(context, text, duration);
		}

		@Implementation
		protected static Toast makeText(Context context, int text, int duration) {
			// Resolves the resource first, so this overload also passes through the Looper check.
			return makeText(context, context.getString(text), duration);
		}
	}

	/** MediaPlayer.stop as Android runs it: an IllegalStateException while idle, initialized, preparing or in error. */
	@Implements(MediaPlayer.class)
	public static class DeviceStop extends ShadowMediaPlayer {
		@Implementation
		protected void _stop() {
			// These four states throw; every other state goes on to the normal stop.
			if (EnumSet.of(State.IDLE, State.INITIALIZED, State.PREPARING, State.ERROR).contains(getState()))
				throw new IllegalStateException("stop() in " + getState());
			super._stop();
		}
	}

	/** A created surface: its holder gives a canvas, and counts the pictures posted on it. */
	@Implements(SurfaceView.class)
	public static class Surface extends ShadowSurfaceView {
		/**
		 * Volatile because the drawing thread writes it while await reads it on the test thread.
		 */
		volatile int m_posted;
		final FakeSurfaceHolder m_holder = new FakeSurfaceHolder() {
			public Canvas lockCanvas() {
				// A fresh 320×240 bitmap on each lock; nothing drawn is kept.
				return new Canvas(Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888));
			}

			public void unlockCanvasAndPost(Canvas canvas) {
				m_posted++;
			}
		};

		@Implementation
		protected SurfaceHolder getHolder() {
			return m_holder;
		}
	}

	/** A WebView that keeps every URL it is asked to load. */
	@Implements(WebView.class)
	public static class Pages extends ShadowWebView {
		/**
		 * A list that can be read while another thread adds to it.
		 */
		final List<String> m_loaded = new CopyOnWriteArrayList<String>();

		@Implementation
		protected void loadUrl(String url) {
			m_loaded.add(url);
			super.loadUrl(url);
		}
	}

	final List<Process> m_standIns = new ArrayList<Process>();
	final Map<Integer, BlockingQueue<String>> m_output = new HashMap<Integer, BlockingQueue<String>>();

	@After
	public void stopStandIns() {
		// Destroys the child processes so none outlives the test and keeps its port.
		for (Process p : m_standIns)
			p.destroy();
	}

	/** Starts a stand-in, java ARGS (options, stubs/X.java and its arguments); gives the port its first line names. */
	int standIn(String... args) throws IOException {
		// The running JVM's own java binary, which runs a .java file given as its argument
		// straight from source.
		List<String> command = new ArrayList<String>(List.of(System.getProperty("java.home") + "/bin/java"));
		command.addAll(List.of(args));
		// stderr is merged so the one reader thread drains all the child's output.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		m_standIns.add(p);
		BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream()));
		int port = Integer.parseInt(out.readLine().replaceAll(".*127\\.0\\.0\\.1:(\\d+).*", "$1"));
		BlockingQueue<String> lines = new LinkedBlockingQueue<String>();
		m_output.put(port, lines);
		// Keeps draining so the child never blocks on a full pipe, and printed can count later
		// lines.
		new Thread(() -> {
			try {
				for (String line; (line = out.readLine()) != null; )
					lines.add(line);
			} catch (IOException e) {}
		}).start();
		return port;
	}

	/** The lines the stand-in on port printed so far that match pattern. */
	int printed(int port, String pattern) {
		// String.matches needs the whole line to match, so "401 .*" counts lines that begin with
		// "401 ".
		return (int) m_output.get(port).stream().filter(line -> line.matches(pattern)).count();
	}

	/** Runs the main looper until done, for 30 s at the most. */
	static void await(BooleanSupplier done) throws InterruptedException {
		boolean ok = false;
		// 600 × 50 ms is 30 s; idling the looper between checks runs what background work posted
		// to the main thread.
		for (int i = 0; i < 600 && !(ok = done.getAsBoolean()); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(ok);
	}

	static String encoded(String text) throws Exception {
		return URLEncoder.encode(text, "UTF-8");
	}

	static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	static List<String> pages(Activity a) {
		return ((Pages) Shadow.extract(web(a))).m_loaded;
	}

	/** The activity that the page's shell.startLivePlayer with these nine strings starts, made. */
	static <T extends Activity> ActivityController<T> startLivePlayer(Class<T> kind, IControlApp a, String url, int port, String password,
			String name, String json) throws Exception {
		call(() -> shell(a).startLivePlayer(url, String.valueOf(port), "cam", password, CAPTURE + "video", CAPTURE + "picture", name,
				"127.0.0.1", json));
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(kind.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(kind, started).setup();
	}

	/** The live player of a camera, its surface created (or not) before its bridge connects, as on a device. */
	static ActivityController<icVideoPlayerActivityLive> live(IControlApp a, String url, int port, String password, String json,
			boolean surface) throws Exception {
		List<Runnable> connect = new ArrayList<Runnable>();
		// AsyncTask work is held back instead of run, so the surface can be created before the
		// bridge connects; reset restores the usual executor right after.
		ShadowPausedAsyncTask.overrideExecutor(connect::add);
		ActivityController<icVideoPlayerActivityLive> c = startLivePlayer(icVideoPlayerActivityLive.class, a, url, port, password,
				"Front%20door", json);
		ShadowPausedAsyncTask.reset();
		SurfaceHolder holder = ((SurfaceView) c.get().findViewById(R.id.myvideoview)).getHolder();
		if (surface)
			for (SurfaceHolder.Callback callback : ((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks()) {
				callback.surfaceCreated(holder);
				// 320×240 matches the canvas Surface hands out.
				callback.surfaceChanged(holder, 0, 320, 240);
			}
		// The first task the player queued, run on its own thread.
		new Thread(connect.get(0)).start();
		return c;
	}

	/** The source that the live player's MediaPlayer was given, once it has one. */
	static String source(Activity live) throws InterruptedException {
		await(() -> field(live, "mMediaPlayer") != null && shadowOf((MediaPlayer) field(live, "mMediaPlayer")).getDataSource() != null);
		// getDataSource returns an object whose dataSource field holds the URL string.
		return field(shadowOf((MediaPlayer) field(live, "mMediaPlayer")).getDataSource(), "dataSource");
	}

	/** The top bar with the camera's name, shown by a tap and hidden 3 s later; Capture's two buttons each an ajax request of the page. */
	static void topBarAndCapture(Activity player, IControlApp a) throws Exception {
		assertEquals("Front door", text(player, R.id.textViewCameraName));
		assertTrue(!shown(player, R.id.upbar) && !shown(player, R.id.mediabuttons));
		player.findViewById(R.id.main).performClick();
		assertTrue(shown(player, R.id.upbar));
		// The top bar hides 3 s after the tap.
		idle(3000);
		assertTrue(!shown(player, R.id.upbar));
		for (String type : new String[] { "picture", "video" }) {
			player.findViewById(R.id.buttonCapture).performClick();
			assertTrue(shown(player, R.id.mediabuttons));
			player.findViewById(type.equals("picture") ? R.id.buttonTakePicture : R.id.buttonTakeVideo).performClick();
			assertTrue(!shown(player, R.id.mediabuttons));
			// The capture call must be second to last among the loaded URLs, with exactly one load
			// after it.
			assertEquals("javascript:maAjax.load( '" + CAPTURE + type + "', null, false, -1 , null)", pages(a).get(pages(a).size() - 2));
		}
		// Checked after both buttons, so the latest toast is the video one.
		assertEquals(player.getString(R.string.STR_ALERT_TOAST_TAKEVID), ShadowToast.getTextOfLatestToast());
	}

	/** A clip link downloads the clip with the WebView's cookies, in place of older clips, and plays it; without a session it fails. */
	@Test
	public void clipPlayback() throws Exception {
		int portal = standIn("stubs/WebPortal.java", "0", "demo:demo");
		String site = "http://127.0.0.1:" + portal + "/portal/";
		IControlApp a = ready(site + "access/signin.jsp?__icWKUI__=YES&locale=en", site + "summary/maSummary.jsp?__icWKUI__=YES").get();
		String clip = site + "media/clip.jsp?id=2&format=mp4";
		// Before sign-in the WebView has no session cookie, so the download fails.
		client(a).shouldOverrideUrlLoading(web(a), clip);
		await(() -> shown(a, R.id.error_screen));
		assertEquals(a.getString(R.string.STR_ERROR_UNABLE_TO_DOWNLOAD_VIDEO), text(a, R.id.error_description));
		a.findViewById(R.id.error_ok).performClick();

		// signed in, as the WebView is once the portal's sign-in answers
		HttpURLConnection signin = (HttpURLConnection) new URL(site + "access/signin.jsp").openConnection();
		// Redirects off, so Set-Cookie is read from the sign-in answer itself.
		signin.setInstanceFollowRedirects(false);
		signin.setDoOutput(true);
		signin.getOutputStream().write("username=demo&password=demo".getBytes());
		CookieManager.getInstance().setCookie(site, signin.getHeaderField("Set-Cookie"));
		File older = new File(a.getFilesDir(), "videoclip1.dat");
		// A one-byte older clip, whose removal shows the download replaces older clips.
		Files.write(older.toPath(), new byte[] { 1 });
		idle(2000);
		client(a).shouldOverrideUrlLoading(web(a), clip);
		assertEquals(a.getString(R.string.STR_LOADING_VIDEO), shadowOf((AlertDialog) dialog()).getMessage());
		Intent[] started = new Intent[1];
		await(() -> (started[0] = shadowOf(a).getNextStartedActivity()) != null);
		assertEquals(icVideoPlayerActivity.class.getName(), started[0].getComponent().getClassName());
		File file = new File(started[0].getStringExtra("videoPath"));
		assertTrue(file.getName().matches("videoclip\\d+\\.dat") && !older.exists());
		// 24 + 8 + 2 × 16384 = 32800 bytes expected for this clip.
		assertEquals(24 + 8 + 2 * 16384, file.length());
		await(() -> dialog() == null);

		// A 20 s clip, so the 5 s forward seek stays inside it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(20000, 0));
		icVideoPlayerActivity player = Robolectric.buildActivity(icVideoPlayerActivity.class, started[0]).setup().get();
		SurfaceHolder holder = ((SurfaceView) player.findViewById(R.id.surface)).getHolder();
		((ShadowSurfaceView.FakeSurfaceHolder) holder).getCallbacks().iterator().next().surfaceCreated(holder);
		idle(10);
		MediaPlayer mp = field(player, "mMediaPlayer");
		assertTrue(mp.isPlaying());
		int at = mp.getCurrentPosition();
		((View) field(player, "mFfwdButton")).performClick();
		assertEquals(at + 5000, shadowOf(mp).getPendingSeek());
		player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(player.isFinishing());
	}

	/** Two cameras, one on a relay over TCP and one on a relay over TLS: the bridge's URL to the player, the relay's media to its RTSP client. */
	@Test
	public void liveVideo() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		int relay = standIn("stubs/RtspRelay.java", "0", "cam", "pass");
		int tlsRelay = standIn("-Dtls", "stubs/RtspRelay.java", "0", "cam", "pass");
		IControlApp a = ready(SIGNIN, SUMMARY).get();
		for (int port : new int[] { relay, tlsRelay }) {
			// "rtsp" goes to the plain relay, "relay" to the TLS one.
			String url = (port == relay ? "rtsp" : "relay") + "://127.0.0.1:" + port + "/live.sdp";
			// The labels JSON is URL-encoded, as the page passes it.
			ActivityController<icVideoPlayerActivityLive> c = live(a, url, port, "pass", encoded("{\"strCloseDialogMaxDelay\":\"100\"}"), true);
			icVideoPlayerActivityLive live = c.get();
			assertEquals(a.getString(R.string.STR_ALERT_START_SECURE_VIDEO), shadowOf((AlertDialog) dialog()).getMessage());
			String listen = source(live);
			assertTrue(listen, listen.matches("rtsp://127\\.0\\.0\\.1:\\d+/live\\.sdp"));
			BridgeAppletTest.Player player = new BridgeAppletTest.Player(listen);
			// With interleaved=0-1 the RTP packets come inside the RTSP TCP stream, each framed as
			// '$', channel 0 and a 16-bit length.
			String session = player.setup(listen, "RTP/AVP/TCP;unicast;interleaved=0-1", 1);
			assertTrue(player.request("PLAY", listen, session).startsWith("RTSP/1.0 200 OK\r\n"));
			for (int i = 0, seq = -1; i < 30; i++) {
				assertEquals('$', player.m_in.read());
				assertEquals(0, player.m_in.read());
				byte[] packet = new byte[player.m_in.readUnsignedShort()];
				player.m_in.readFully(packet);
				// checkRtp is given the previous sequence number, -1 before the first packet.
				seq = BridgeAppletTest.checkRtp(packet, 0, seq);
			}
			await(() -> field(live, "mDialog") == null);
			topBarAndCapture(live, a);
			if (port == relay)
				live.findViewById(R.id.buttonBack).performClick();
			else
				live.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(live.isFinishing());
			c.pause().stop().destroy();
			// Reading to end of stream shows the bridge closed the client's connection once the
			// player was destroyed; otherwise this read blocks.
			while (player.m_in.read() >= 0) {}
		}
	}

	/** shell.startLivePlayer with an http URL: the MJPEG player shows the camera's frames, then ends when the camera dies. */
	@Test
	public void mjpegVideo() throws Exception {
		int camera = standIn("stubs/MjpegCamera.java", "0", "cam", "secret", "160x120", "20");
		IControlApp a = ready(SIGNIN, SUMMARY).get();
		ActivityController<MjpegActivity> c = startLivePlayer(MjpegActivity.class, a, "http://127.0.0.1:" + camera + "/video.cgi", camera,
				"secret", "Front%20door", encoded("{}"));
		MjpegActivity mjpeg = c.get();
		assertEquals(a.getString(R.string.STR_ALERT_START_SECURE_VIDEO), shadowOf((AlertDialog) dialog()).getMessage());
		Surface picture = Shadow.extract(mjpeg.findViewById(R.id.myimageview));
		// Five posted pictures show frames keep arriving, not just one.
		await(() -> picture.m_posted >= 5);
		assertNull(field(mjpeg, "mDialog"));
		topBarAndCapture(mjpeg, a);
		// Index 0 is the camera, the only child this test starts.
		m_standIns.get(0).destroy();
		await(() -> mjpeg.isFinishing());
		assertEquals(a.getString(R.string.STR_ERROR_CANNOT_CONNECT_TO_CAMERA), ShadowToast.getTextOfLatestToast());
		c.pause().stop().destroy();
	}

	/** A wrong password, a relay that is down or drops, a player not ready, each over TCP and TLS: the activity ends with its message, or goes to MJPEG. */
	@Test
	public void liveVideoErrors() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
		int relay = standIn("stubs/RtspRelay.java", "0", "cam", "pass");
		int tlsRelay = standIn("-Dtls", "stubs/RtspRelay.java", "0", "cam", "pass");
		int down;
		// A port bound and then freed gives one with nothing listening.
		try (ServerSocket s = new ServerSocket(0)) {
			down = s.getLocalPort();
		}
		IControlApp a = ready(SIGNIN, SUMMARY).get();
		String cannot = a.getString(R.string.STR_ERROR_CANNOT_CONNECT_TO_CAMERA);
		for (String scheme : new String[] { "rtsp", "relay" }) {
			int port = scheme.equals("rtsp") ? relay : tlsRelay;
			String url = scheme + "://127.0.0.1:" + port + "/live.sdp";
			endsWith(cannot, live(a, url, port, "wrong", "", true));
			endsWith(cannot, live(a, scheme + "://127.0.0.1:" + down + "/live.sdp", down, "pass", "", true));
			// No surface created: the player not ready.
			endsWith(cannot, live(a, url, port, "pass", "", false));
			// a relay dropping within 30 s of the start: the bridge reconnects, the player ends
			ActivityController<icVideoPlayerActivityLive> c = live(a, url, port, "pass", "", true);
			source(c.get());
			await(() -> shadowOf((MediaPlayer) field(c.get(), "mMediaPlayer")).getState() == ShadowMediaPlayer.State.STARTED);
			// Start order puts the plain relay at 0 and the TLS relay at 1; "drop" on its stdin
			// asks it to drop.
			m_standIns.get(port == relay ? 0 : 1).getOutputStream().write("drop\n".getBytes());
			m_standIns.get(port == relay ? 0 : 1).getOutputStream().flush();
			endsWith(a.getString(R.string.STR_ERROR_UNABLE_TO_PLAY_VIDEOSTREAM), c);
		}
		// the labels naming an MJPEG URL: the MJPEG player of that camera, with the same credentials, in place of the error
		String mjpegUrl = "http://127.0.0.1:" + down + "/video.cgi";
		// Counted before, to show the fall-back to MJPEG adds no toast.
		int toasts = ShadowToast.shownToastCount();
		ActivityController<icVideoPlayerActivityLive> c = live(a, "rtsp://127.0.0.1:" + relay + "/live.sdp", relay, "wrong",
				encoded("{\"mjpegUrl\":\"" + encoded(mjpegUrl) + "\"}"), true);
		await(() -> c.get().isFinishing());
		c.pause();
		Intent mjpeg = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MjpegActivity.class.getName(), mjpeg.getComponent().getClassName());
		assertEquals(mjpegUrl + " cam wrong", mjpeg.getStringExtra("url") + " " + mjpeg.getStringExtra("user") + " " + mjpeg.getStringExtra("password"));
		assertEquals(toasts, ShadowToast.shownToastCount());
		c.stop().destroy();
	}

	/** The player's end with message, alone; then its MediaPlayer released, played or not, and its bridge stopped. */
	static void endsWith(String message, ActivityController<icVideoPlayerActivityLive> c) throws InterruptedException {
		int toasts = ShadowToast.shownToastCount();
		// Waits for the end and a new toast; the count below proves it was the only one.
		await(() -> c.get().isFinishing() && ShadowToast.shownToastCount() > toasts);
		c.pause();
		assertNull(field(c.get(), "mMediaPlayer"));
		c.stop().destroy();
		// Lets anything posted during teardown run, so a second toast would be counted.
		idle(10);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals(message, ShadowToast.getTextOfLatestToast());
	}

	/** An MJPEG camera that refuses the password: three tries, then the player ends with its message. */
	@Test
	public void mjpegWrongPassword() throws Exception {
		int camera = standIn("stubs/MjpegCamera.java", "0", "cam", "secret");
		IControlApp a = ready(SIGNIN, SUMMARY).get();
		ActivityController<MjpegActivity> c = startLivePlayer(MjpegActivity.class, a, "http://127.0.0.1:" + camera + "/video.cgi", camera,
				"wrong", "Front%20door", encoded("{}"));
		await(() -> c.get().isFinishing());
		assertEquals(a.getString(R.string.STR_ERROR_CANNOT_CONNECT_TO_CAMERA), ShadowToast.getTextOfLatestToast());
		// Three tries, so three 401 answers printed.
		await(() -> printed(camera, "401 .*") == 3);
		c.pause().stop().destroy();
	}
}
