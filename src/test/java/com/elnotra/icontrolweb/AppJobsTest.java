package com.elnotra.icontrolweb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The shell's jobs, each run from icSplashScreen; the test takes the page's part through "shell". */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppJobsTest.ShowDialog.class)
public class AppJobsTest {
	static final String PORTAL = "http://127.0.0.1:18080/";
	static final String SIGNIN = PORTAL + "portal/access/signin.jsp?__icWKUI__=YES&locale=en";
	static final String SUMMARY = PORTAL + "portal/summary/maSummary.jsp?__icWKUI__=YES&locale=en";

	/** Activity.showDialog as Android runs it, preparing the dialog on every show (Robolectric's prepares it once). */
	@Implements(Activity.class)
	public static class ShowDialog extends ShadowActivity {
		/**
		 * A dialog not yet created goes to the stock path, which creates it; an existing one is
		 * prepared again before each show.
		 */
		@Implementation
		@Override
		protected boolean showDialog(int id, Bundle args) {
			Dialog d = getDialogById(id);
			if (d == null)
				return super.showDialog(id, args);
			ReflectionHelpers.callInstanceMethod(Activity.class, realActivity, "onPrepareDialog", ClassParameter.from(int.class, id),
					ClassParameter.from(Dialog.class, d), ClassParameter.from(Bundle.class, args));
			d.show();
			return true;
		}
	}

	@Before
	public void reset() {
		// Both fields are static and outlive a test, so one test's server would otherwise carry
		// into the next.
		IControlApp.appURL = IControlApp.baseURL = null;
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(IControlApp.PREFS_NAME, 0);
	}

	/** Settings as an earlier run left them: this version, the welcome screen seen, url saved (or none). */
	static void returning(String url) {
		// "5.0.1" is the version the app writes on a first run; any other value here would send
		// launch down the first-run path and clear the saved url.
		SharedPreferences.Editor e = prefs().edit().putString(IControlApp.PREF_LASTAPPVERSION, "5.0.1").putInt(IControlApp.PREF_SEEN_WELCOME_SCREEN, 1);
		(url == null ? e : e.putString(IControlApp.PREF_APPURL, url)).commit();
	}

	static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Launches the app as its launcher icon does, and waits out the 500 ms before its menu opens. */
	static icSplashScreen launch() {
		icSplashScreen splash = Robolectric.buildActivity(icSplashScreen.class).setup().get();
		// 600 ms covers the 500 ms delay before the menu opens.
		idle(600);
		return splash;
	}

	/** Starts the IControlApp that the activity asked for. */
	static ActivityController<IControlApp> follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(IControlApp.class.getName(), next.getComponent().getClassName());
		ActivityController<IControlApp> c = Robolectric.buildActivity(IControlApp.class, next).setup();
		idle(600);
		return c;
	}

	/** A returning user of url on the page the portal shows. */
	static ActivityController<IControlApp> ready(String url, String page) throws Exception {
		returning(url);
		return answered(follow(launch()), page);
	}

	/** The page loaded and answering the shell's call with appReady; its progress dialog gone, the window has focus. */
	static ActivityController<IControlApp> answered(ActivityController<IControlApp> c, String page) throws Exception {
		finished(c.get(), page);
		// appReady arrives from the page's thread, as it would in the app; the window gets focus
		// only after.
		call(() -> shell(c.get()).appReady());
		c.windowFocusChanged(true);
		return c;
	}

	static WebView web(Activity a) {
		return (WebView) ((ViewGroup) a.findViewById(R.id.main_content)).getChildAt(0);
	}

	static String loaded(Activity a) {
		return shadowOf(web(a)).getLastLoadedUrl();
	}

	static icJsInterface shell(Activity a) {
		return (icJsInterface) shadowOf(web(a)).getJavascriptInterface("shell");
	}

	/** The page calling the shell, from the JavaScript thread. */
	static void call(Runnable js) throws Exception {
		Thread t = new Thread(js, "JavaBridge");
		t.start();
		// Joined, then the main looper is run for 10 ms so whatever the call posted to the UI
		// thread takes effect.
		t.join();
		idle(10);
	}

	/** The WebView having loaded url (a page the portal served), as it tells its client. */
	static void finished(Activity a, String url) {
		client(a).onPageFinished(web(a), url);
		// the page stays url: a javascript: call leaves it (Robolectric's WebView would take it as the URL)
		ReflectionHelpers.setField(shadowOf(web(a)), "originalUrl", url);
		idle(10);
	}

	static WebViewClient client(Activity a) {
		return shadowOf(web(a)).getWebViewClient();
	}

	/** The options menu as the menu key opens it. */
	static Menu menu(Activity a) {
		// Closing first makes a second call reopen the menu rather than toggle it shut.
		a.closeOptionsMenu();
		a.openOptionsMenu();
		Object panel = ReflectionHelpers.callInstanceMethod(a.getWindow(), "getPanelState",
				ClassParameter.from(int.class, Window.FEATURE_OPTIONS_PANEL), ClassParameter.from(boolean.class, false));
		return ReflectionHelpers.getField(panel, "menu");
	}

	static boolean shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed; that counts as none shown.
		return d != null && d.isShowing() ? d : null;
	}

	/** The titles the shown list dialog (the Servers submenu) offers. */
	static String items() {
		ListAdapter list = ((AlertDialog) dialog()).getListView().getAdapter();
		String s = "";
		for (int i = 0; i < list.getCount(); i++)
			s += (i > 0 ? ", " : "") + list.getItem(i);
		return s;
	}

	static void pick(int item) {
		shadowOf((AlertDialog) dialog()).clickOnItem(item);
		idle(10);
	}

	/** Types url into the custom server dialog and presses OK; returns what it was prefilled with. */
	static String custom(String url) {
		AlertDialog d = (AlertDialog) dialog();
		EditText input = (EditText) shadowOf(d).getView();
		String prefilled = input.getText().toString();
		input.setText(url);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(10);
		return prefilled;
	}

	static void back(Activity a) {
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// Back goes to a showing dialog first, as on a device.
		if (dialog() != null)
			dialog().dispatchKeyEvent(down);
		else
			a.dispatchKeyEvent(down);
		idle(10);
	}

	/** The app restarting itself: finished, destroyed, and an alarm set to start the splash again. */
	static void restarts(ActivityController<IControlApp> c) {
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		// The restart alarm's PendingIntent must lead back to icSplashScreen.
		Intent again = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(icSplashScreen.class.getName(), again.getComponent().getClassName());
	}

	@Test
	public void startUpRouting() {
		// a first run clears what an older install left and shows the welcome screen
		prefs().edit().putString(IControlApp.PREF_APPURL, SIGNIN).putInt(IControlApp.PREF_SEEN_WELCOME_SCREEN, 1).commit();
		icSplashScreen first = launch();
		assertNotNull(first.findViewById(R.id.welcome_signin_button));
		assertNull(prefs().getString(IControlApp.PREF_APPURL, null));
		assertEquals("5.0.1", prefs().getString(IControlApp.PREF_LASTAPPVERSION, null));
		// welcome seen, no server: the menu opens on Servers
		returning(null);
		launch();
		assertEquals("Servers", shadowOf(dialog()).getTitle());
		// a server saved: on to IControlApp, the splash finishes
		returning(SIGNIN);
		icSplashScreen splash = launch();
		assertTrue(splash.isFinishing());
		assertEquals(SIGNIN, loaded(follow(splash).get()));
	}

	@Test
	public void welcomeScreen() {
		icSplashScreen splash = launch();
		splash.findViewById(R.id.welcome_learnmore_button).performClick();
		Intent learn = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, learn.getAction());
		assertEquals(splash.getString(R.string.STR_WELCOME_LEARN_MORE_URL), learn.getDataString());
		splash.findViewById(R.id.welcome_signin_button).performClick();
		idle(10);
		assertEquals("Home portal, Mobile portal, Portal root, Custom…", items());
		// with a server saved, Sign in goes to IControlApp, whose end closes the splash too
		prefs().edit().putString(IControlApp.PREF_APPURL, SIGNIN).commit();
		splash = launch();
		splash.findViewById(R.id.welcome_signin_button).performClick();
		// Peeked, not taken, so follow can still take it; the same intent is needed to deliver the
		// result.
		Intent asked = shadowOf(splash).peekNextStartedActivity();
		ActivityController<IControlApp> c = follow(splash);
		c.pause().stop();
		shadowOf(splash).receiveResult(asked, shadowOf(c.get()).getResultCode(), null);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void serverChoice() throws Exception {
		returning(null);
		icSplashScreen splash = launch();
		assertEquals("Home portal, Mobile portal, Portal root, Custom…", items());
		pick(3);
		assertEquals("https://", custom(""));
		assertFalse(splash.isFinishing());
		menu(splash).performIdentifierAction(R.id.menu_servers, 0);
		pick(1);
		assertEquals(PORTAL + "mobile?__icWKUI__=YES&locale=en", prefs().getString(IControlApp.PREF_APPURL, null));
		assertEquals(R.id.menu_servers_server2, prefs().getInt(IControlApp.PREF_SERVERLISTITEMID, 0));
		ActivityController<IControlApp> c = follow(splash);
		IControlApp a = c.get();
		assertEquals(PORTAL + "mobile?__icWKUI__=YES&locale=en", loaded(a));
		answered(c, PORTAL + "mobile/access/signin.jsp");
		assertTrue(menu(a).findItem(R.id.menu_servers_server2).isChecked());
		// in IControlApp: Custom…, prefilled from the current server, then from the custom URL saved
		menu(a).performIdentifierAction(R.id.menu_servers, 0);
		pick(3);
		// Prefilled from the current server without __icWKUI__. The URL entered gets
		// "&__icWKUI__=YES&locale=en" added, and the base becomes everything up to "portal/".
		assertEquals(PORTAL + "mobile?locale=en", custom(PORTAL + "portal/access/signin.jsp?site=2"));
		assertEquals(PORTAL + "portal/access/signin.jsp?site=2&__icWKUI__=YES&locale=en", loaded(a));
		assertEquals(PORTAL + "portal/", IControlApp.baseURL);
		answered(c, SIGNIN);
		menu(a).performIdentifierAction(R.id.menu_servers, 0);
		pick(3);
		// Blank input keeps the saved custom URL, which is also what prefills the dialog.
		assertEquals(PORTAL + "portal/access/signin.jsp?site=2", custom("  "));
		assertEquals(PORTAL + "portal/access/signin.jsp?site=2", prefs().getString(IControlApp.PREF_CUSTOMAPPURL, null));
		menu(a).performIdentifierAction(R.id.menu_servers, 0);
		pick(2);
		assertEquals(PORTAL.replaceAll("/$", "") + "?__icWKUI__=YES&locale=en", loaded(a));
		assertEquals(PORTAL + "mobile/", IControlApp.baseURL);
	}

	@Test
	public void pageAndShell() throws Exception {
		returning(SIGNIN);
		ActivityController<IControlApp> c = follow(launch());
		IControlApp a = c.get();
		assertEquals("Loading…", shadowOf((AlertDialog) dialog()).getMessage());
		assertTrue(shown(a, R.id.launch_content));
		finished(a, SIGNIN);
		// Once the page has finished, the shell calls it with its own version.
		assertTrue(loaded(a).startsWith("javascript:if(typeof launchedByShellAdvanced !== 'undefined') launchedByShellAdvanced({\"shellVersion\":\"5.0.1\""));
		call(() -> shell(a).appReady());
		assertNull(dialog());
		assertTrue(shown(a, R.id.main_content) && !shown(a, R.id.launch_content));
		assertEquals("true", shell(a).getIsScreenPortrait());
		// turning the device: the manifest's configChanges keep this activity and its page
		RuntimeEnvironment.setQualifiers("land");
		c.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
		assertTrue(c.get() == a && shown(a, R.id.main_content));
		assertEquals("false", shell(a).getIsScreenPortrait());
		call(() -> shell(a).showProgressBar("Saving"));
		assertEquals("Saving", shadowOf((AlertDialog) dialog()).getMessage());
		call(() -> shell(a).dismissProgressBar());
		assertNull(dialog());
		call(() -> shell(a).ajaxServletRequest("/portal/rules.jsp"));
		assertEquals("javascript:maAjax.load( '/portal/rules.jsp', null, false, -1 , null)", loaded(a));
		call(() -> shell(a).serverJavaScriptReady());
		assertTrue(loaded(a).contains("launchedByShell()"));
		call(() -> shell(a).launchUrlInBrowser(PORTAL + "learnmore.html"));
		assertEquals(PORTAL + "learnmore.html", shadowOf(a).getNextStartedActivity().getDataString());
		call(() -> shell(a).launchAppSupportMail("help@127.0.0.1", "Help", "text"));
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("help@127.0.0.1", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		call(() -> shell(a).launchRateThisAppUrl());
		assertEquals("market://details?id=com.elnotra.icontrolweb", shadowOf(a).getNextStartedActivity().getDataString());
		call(() -> shell(a).connectionTrouble());
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());
		call(() -> shell(a).appReconnect());
		assertEquals(SIGNIN, loaded(a));
		// back on the summary after a short pause: a connection test, which the page answers
		finished(a, SUMMARY);
		call(() -> shell(a).appReady());
		// Pausing and resuming on the summary page makes the shell ask the page for its connection
		// status.
		c.pause().resume();
		assertEquals("javascript:reportNextConnectionStatusToShell()", loaded(a));
		call(() -> shell(a).appConnectionOk());
		// A minute on, the last URL loaded is unchanged: appConnectionOk started no further load.
		idle(60000);
		assertEquals("javascript:reportNextConnectionStatusToShell()", loaded(a));
		call(() -> shell(a).signout());
		assertEquals(PORTAL + "portal/access/signout.jsp?__icWKUI__=YES&link=t", loaded(a));
		// the forgotten-password link opens in place of the original, marked as in the shell
		assertTrue(client(a).shouldOverrideUrlLoading(web(a), PORTAL + "portal/access/forgot.jsp"));
		assertEquals(PORTAL + "portal/access/forgot.jsp?inShell", loaded(a));
		// a page asking for the location is refused
		boolean[] allowed = { true };
		shadowOf(web(a)).getWebChromeClient().onGeolocationPermissionsShowPrompt(PORTAL, (origin, allow, retain) -> allowed[0] = allow);
		assertFalse(allowed[0]);
		// setLocale may change the JVM default; it is restored so later tests keep theirs.
		Locale before = Locale.getDefault();
		call(() -> shell(a).setLocale("fr", "FR"));
		Locale.setDefault(before);
		assertEquals("fr", prefs().getString(IControlApp.PREF_LOCALE, null));
		assertEquals(Locale.FRANCE, a.getResources().getConfiguration().locale);
	}

	@Test
	public void optionsMenu() throws Exception {
		ActivityController<IControlApp> c = ready(SIGNIN, SIGNIN);
		IControlApp a = c.get();
		assertTrue(menu(a).performIdentifierAction(R.id.menu_refresh_presignin, 0));
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());
		finished(a, SUMMARY);
		assertTrue(menu(a).performIdentifierAction(R.id.menu_signout, 0));
		assertEquals(PORTAL + "portal/access/signout.jsp?__icWKUI__=YES&link=t", loaded(a));
		finished(a, PORTAL + "portal/access/signin.jsp?__icWKUI__=YES&link=t");
		CookieManager.getInstance().setCookie(PORTAL, "PORTALSESSION=1");
		assertTrue(menu(a).performIdentifierAction(R.id.menu_resetsettings, 0));
		assertNull(CookieManager.getInstance().getCookie(PORTAL));
		// Reset clears every preference, the cookies, the WebView cache and appURL, then restarts.
		assertEquals(0, prefs().getAll().size());
		assertTrue(shadowOf(web(a)).wasClearCacheCalled());
		assertNull(IControlApp.appURL);
		restarts(c);
	}

	@Test
	public void errorScreens() throws Exception {
		ActivityController<IControlApp> c = ready(SIGNIN, SIGNIN);
		IControlApp a = c.get();
		// non-blocking: a clip whose download fails; OK closes it
		int deadPort;
		// Bound and closed at once, so nothing listens there and the clip download fails.
		try (ServerSocket s = new ServerSocket(0)) {
			deadPort = s.getLocalPort();
		}
		client(a).shouldOverrideUrlLoading(web(a), "http://127.0.0.1:" + deadPort + "/portal/media/clip.jsp?id=1&format=mp4");
		// The failure arrives off the main thread; this polls for up to about 5 s.
		for (int i = 0; i < 100 && !shown(a, R.id.error_screen); i++) {
			Thread.sleep(50);
			idle(10);
		}
		assertEquals(a.getString(R.string.STR_ERROR_UNABLE_TO_DOWNLOAD_VIDEO), text(a, R.id.error_description));
		a.findViewById(R.id.error_ok).performClick();
		assertTrue(shown(a, R.id.main_content) && !shown(a, R.id.error_screen));
		// connectivity: which text depends on whether a network is up
		client(a).onReceivedError(web(a), WebViewClient.ERROR_CONNECT, "refused", SIGNIN);
		assertFalse(shown(a, R.id.error_screen_blocking));
		finished(a, SIGNIN);
		assertEquals(a.getString(R.string.STR_ERROR_UNABLE_TO_COMMUNICATE_WITH_SERVER), text(a, R.id.error_blocking_description));
		// With no active network, the same kind of error gets the "no internet" text instead.
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
		client(a).onReceivedError(web(a), WebViewClient.ERROR_HOST_LOOKUP, "no network", SIGNIN);
		finished(a, SIGNIN);
		assertEquals(a.getString(R.string.STR_ERROR_UNABLE_TO_CONNECT_TO_INTERNET), text(a, R.id.error_blocking_description));
		// blocking: the portal's error page; the button restarts the app
		finished(a, PORTAL + "portal/access/maError.jsp");
		assertTrue(shown(a, R.id.error_screen_blocking) && !shown(a, R.id.main_content));
		assertEquals(a.getString(R.string.STR_ERROR_DEFAULT_BLOCKING), text(a, R.id.error_blocking_description));
		a.findViewById(R.id.error_blocking).performClick();
		restarts(c);
	}

	@Test
	public void back() throws Exception {
		ActivityController<IControlApp> c = ready(SIGNIN, SUMMARY);
		IControlApp a = c.get();
		// a full-screen HTML5 video leaves on Back
		boolean[] hidden = new boolean[1];
		View video = new View(a);
		shadowOf(web(a)).getWebChromeClient().onShowCustomView(video, () -> hidden[0] = true);
		back(a);
		assertTrue(hidden[0] && video.getParent() == null && web(a).getVisibility() == View.VISIBLE);
		// the web app holding Back gets it until it lets go
		call(() -> shell(a).takeBackButtonControl());
		back(a);
		assertEquals("javascript:backButtonPressed()", loaded(a));
		call(() -> shell(a).releaseBackButtonControl());
		// a clip download in progress is cancelled, with no error shown
		try (ServerSocket stalled = new ServerSocket(0)) {
			client(a).shouldOverrideUrlLoading(web(a), "http://127.0.0.1:" + stalled.getLocalPort() + "/portal/media/clip.jsp?id=2&format=mp4");
			Socket held = stalled.accept();
			back(a);
			assertNull(dialog());
			held.close();
		}
		// Waits for the cancelled download to wind down before checking that no error screen came
		// up.
		for (int i = 0; i < 100 && ((icHTML5WebView) web(a)).isVideoDownloadStarted(); i++) {
			Thread.sleep(50);
			idle(10);
		}
		assertFalse(shown(a, R.id.error_screen));
		// that gave Back to the web app; once it lets go, two presses leave
		call(() -> shell(a).releaseBackButtonControl());
		back(a);
		// The first Back only warns with a toast; the second finishes with result code 2.
		assertEquals(a.getString(R.string.STR_ALERT_TOAST_CONFIRMEXIT), ShadowToast.getTextOfLatestToast());
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
		assertEquals(2, shadowOf(a).getResultCode());
	}
}
