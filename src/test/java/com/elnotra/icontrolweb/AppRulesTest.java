package com.elnotra.icontrolweb;

import static com.elnotra.icontrolweb.AppJobsTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.Menu;
import android.webkit.WebViewClient;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The rules the shell's jobs rest on: the app and base URLs, the menu per state, the error paths. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppJobsTest.ShowDialog.class)
public class AppRulesTest {

	/**
	 * appURL and baseURL are static, so they outlive each test; clearing them keeps one test's
	 * URLs out of the next test's expectations.
	 */
	@Before
	public void reset() {
		IControlApp.appURL = IControlApp.baseURL = null;
	}

	/**
	 * Sets the app URL, then returns both static results joined by a space so one assertEquals
	 * checks the pair.
	 */
	static String urls(Activity a, String in) {
		IControlApp.setAppURL(a, in);
		return IControlApp.appURL + " " + IControlApp.baseURL;
	}

	@Test
	public void appUrlAndBaseUrl() {
		Activity a = Robolectric.buildActivity(Activity.class).get();
		String h = "http://127.0.0.1:18080";
		// From signin.jsp under /portal/access/ the base is the first path segment, "/portal/",
		// and the query gains __icWKUI__=YES and locale=en.
		assertEquals(h + "/portal/access/signin.jsp?__icWKUI__=YES&locale=en " + h + "/portal/", urls(a, h + "/portal/access/signin.jsp"));
		// An existing query such as x=1 is kept, and the two parameters follow it after "&".
		assertEquals(h + "/a/b/c.jsp?x=1&__icWKUI__=YES&locale=en " + h + "/a/", urls(a, h + "/a/b/c.jsp?x=1"));
		// A path with no trailing slash, or no path at all on the next line, gives the base
		// "/mobile/".
		assertEquals(h + "/mobile?__icWKUI__=YES&locale=en " + h + "/mobile/", urls(a, h + "/mobile"));
		assertEquals(h + "?__icWKUI__=YES&locale=en " + h + "/mobile/", urls(a, h));
		// A flag already present is kept as written ("yes"), but the page's locale=fr is replaced
		// by the device's language.
		assertEquals(h + "/m/?__icWKUI__=yes&locale=en " + h + "/m/", urls(a, h + "/m/?__icWKUI__=yes&locale=fr"));
		// Locale.setDefault is JVM-wide; the finally below restores it so later tests still expect
		// locale=en.
		Locale before = Locale.getDefault();
		a.getResources().getConfiguration().locale = Locale.FRANCE;
		Locale.setDefault(Locale.FRANCE);
		try {
			assertEquals(h + "/mobile?__icWKUI__=YES&locale=fr " + h + "/mobile/", urls(a, h + "/mobile"));
			// The default stays FRANCE while only the configuration changes, and the URL follows
			// to "nl": the parameter comes from the resources' configuration.
			a.getResources().getConfiguration().locale = new Locale("nl", "NL");
			assertEquals(h + "/mobile?__icWKUI__=YES&locale=nl " + h + "/mobile/", urls(a, h + "/mobile"));
			// the page restored after the system ended the app, in the language the web app set
			returning(SIGNIN);
			// Stored PREF_LOCALE "ja" must win over the configuration's "nl" in the restored page;
			// commit writes before the activity is built.
			prefs().edit().putString(IControlApp.PREF_LOCALE, "ja").putString(IControlApp.PREF_COUNTRYCODE, "JP").commit();
			Bundle saved = new Bundle();
			saved.putString("lastLoadedURL", SUMMARY);
			// The saved lastLoadedURL is reloaded with only its locale parameter swapped.
			assertEquals(SUMMARY.replace("locale=en", "locale=ja"), loaded(Robolectric.buildActivity(IControlApp.class).setup(saved).get()));
		} finally {
			Locale.setDefault(before);
		}
	}

	/** The titles of the menu's visible items, "-" marking disabled ones. */
	static String visible(Menu m) {
		// Example result: "Servers, Reset settings-, Refresh" when Reset settings is visible but
		// disabled.
		String s = "";
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).isVisible())
				s += (s.isEmpty() ? "" : ", ") + m.getItem(i).getTitle() + (m.getItem(i).isEnabled() ? "" : "-");
		return s;
	}

	@Test
	public void menuPerState() throws Exception {
		returning(null);
		assertEquals("Servers", visible(menu(launch())));
		ActivityController<IControlApp> c = ready(SIGNIN, SIGNIN);
		assertEquals("Servers, Reset settings, Refresh", visible(menu(c.get())));
		c.windowFocusChanged(false);
		// Losing window focus disables Reset settings and Refresh but leaves Servers enabled.
		assertEquals("Servers, Reset settings-, Refresh-", visible(menu(c.get())));
		c.windowFocusChanged(true);
		call(() -> shell(c.get()).showProgressBar("Saving"));
		// With a progress bar showing, only Servers is disabled.
		assertEquals("Servers-, Reset settings, Refresh", visible(menu(c.get())));
		finished(c.get(), SUMMARY);
		// After the summary loads, the menu switches to the signed-in group.
		assertEquals("Refresh, Sign out", visible(menu(c.get())));
		c.windowFocusChanged(false);
		assertEquals("Refresh-, Sign out-", visible(menu(c.get())));
		// debuggable builds offer Report error in both groups
		app().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
		// Built after the flag is set, so this activity sees a debuggable build.
		IControlApp d = ready(SIGNIN, SIGNIN).get();
		assertEquals("Servers, Reset settings, Refresh, Report error", visible(menu(d)));
		finished(d, SUMMARY);
		assertEquals("Refresh, Sign out, Report error", visible(menu(d)));
		// Report error: a mail chooser whose text is the app's log (stubs/logcat), with what the page's calls logged
		assertTrue(menu(d).performIdentifierAction(R.id.menu_reporterror, 0));
		Intent chooser = shadowOf(d).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Error Report", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		// The log lines end in "\n\r", in that order.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("icappjs: App ready called by web app\n\r"));
	}

	@Test
	public void failedLoadsRetryThenShowTheConnectivityError() throws Exception {
		returning(SIGNIN);
		IControlApp a = follow(launch()).get();
		// a load that never finishes: retried after 30 + 10 s, six times, then the error
		idle(40000);
		assertEquals(1, shadowOf(web(a)).getReloadInvocations());
		// 240 s in all: reloads at 40, 80, 120, 160, 200 and 240 s, so six.
		idle(200000);
		assertEquals(6, shadowOf(web(a)).getReloadInvocations());
		assertFalse(shown(a, R.id.error_screen_blocking));
		// The seventh timeout, at 270 s, shows the error in place of a reload.
		idle(30000);
		assertEquals(a.getString(R.string.STR_ERROR_UNABLE_TO_COMMUNICATE_WITH_SERVER), text(a, R.id.error_blocking_description));
		assertTrue(shown(a, R.id.error_screen_blocking) && !shown(a, R.id.launch_content));
		assertNull(dialog());
		// a page that fails to load: retried 10 s later, and the count starts again after a good load
		finished(a, SIGNIN);
		call(() -> shell(a).appReady());
		for (int i = 1; i <= 7; i++) {
			client(a).onReceivedError(web(a), WebViewClient.ERROR_UNKNOWN, "reset", SIGNIN);
			finished(a, SIGNIN);
			idle(10000);
			// Six reloads from above plus one per failure, up to six; the seventh failure gives
			// the error instead of a reload.
			assertEquals(6 + Math.min(i, 6), shadowOf(web(a)).getReloadInvocations());
		}
		assertEquals(a.getString(R.string.STR_ERROR_UNABLE_TO_COMMUNICATE_WITH_SERVER), text(a, R.id.error_blocking_description));
		// offline, after a good load, the page's connectionTrouble is retried six times, 10 s apart, then the error; a later one counts afresh
		finished(a, SIGNIN);
		call(() -> shell(a).appReady());
		// Every network marked disconnected, so connectionTrouble is judged offline.
		for (NetworkInfo n : ((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(n).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
		for (int round = 0; round < 2; round++) {
			((TextView) a.findViewById(R.id.error_blocking_description)).setText("");
			call(() -> shell(a).connectionTrouble());
			// At 50 s, five retries in, no error yet; it appears at 60 s.
			idle(50000);
			assertEquals("", text(a, R.id.error_blocking_description));
			idle(10000);
			assertEquals(a.getString(R.string.STR_ERROR_UNABLE_TO_CONNECT_TO_INTERNET), text(a, R.id.error_blocking_description));
		}
	}

	@Test
	public void unansweredCallsTimeOut() throws Exception {
		returning(SIGNIN);
		ActivityController<IControlApp> c = follow(launch());
		IControlApp a = c.get();
		// the page never answers launchedByShell: after 15 s the blocking error
		finished(a, SIGNIN);
		// 15 s after the sign-in page finished, with no launchedByShell answer.
		idle(15000);
		assertTrue(shown(a, R.id.error_screen_blocking));
		assertEquals(a.getString(R.string.STR_ERROR_UNABLE_TO_COMMUNICATE_WITH_SERVER), text(a, R.id.error_blocking_description));
		// a connection test the summary never answers reloads the app after 40 s
		finished(a, SUMMARY);
		call(() -> shell(a).appReady());
		// Resuming starts the connection test; at 39 s only the status request has been loaded.
		c.pause().resume();
		idle(39000);
		assertEquals("javascript:reportNextConnectionStatusToShell()", loaded(a));
		idle(1000);
		// At 40 s the app reloads from the sign-in page, not the summary.
		assertEquals(SIGNIN, loaded(a));
		// a progress bar the page shows ends 60 s after its last showing
		finished(a, SUMMARY);
		call(() -> shell(a).appReady());
		call(() -> shell(a).showProgressBar("Saving"));
		idle(30000);
		call(() -> shell(a).showProgressBar("Arming"));
		// 30 + 59 = 89 s after the first showing, still shown, because showing "Arming" at 30 s
		// restarted the 60 s.
		idle(59000);
		assertEquals("Arming", shadowOf((android.app.AlertDialog) dialog()).getMessage());
		idle(1000);
		assertNull(dialog());
	}
}
