package com.elnotra.icontrolweb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app in its host: launches icSplashScreen under Robolectric, follows the app to the
 * screen a user then sees and prints what shows. A launcher, not a test (surefire's default
 * includes skip it). Run:
 *   mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dserver=URL]
 * With -Dserver=URL the app starts as for a user who chose that server before.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Without -Dserver the preferences are left alone and the app starts as on a first run.
		String server = System.getProperty("server");
		if (server != null) {
			String version = RuntimeEnvironment.getApplication().getPackageManager()
					.getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), 0).versionName;
			// The current version, the welcome screen marked as seen and the chosen server: the
			// state of a user who picked that server before.
			RuntimeEnvironment.getApplication().getSharedPreferences(IControlApp.PREFS_NAME, 0).edit()
					.putString(IControlApp.PREF_LASTAPPVERSION, version).putInt(IControlApp.PREF_SEEN_WELCOME_SCREEN, 1)
					.putString(IControlApp.PREF_APPURL, server).commit();
		}
		Activity activity = Robolectric.buildActivity(icSplashScreen.class).setup().get();
		// One second of main-looper time, so posts due within it run before asking what the
		// activity started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent next;
		while ((next = shadowOf(activity).getNextStartedActivity()) != null) {
			System.out.println(activity.getLocalClassName() + " starts " + next);
			// Stops at an intent with no component or another package's, since only this app's
			// activities can be built here.
			if (!activity.getPackageName().equals(next.getComponent() == null ? null : next.getComponent().getPackageName()))
				break;
			// Each activity is built from the intent that started it, so it gets that intent's
			// extras.
			activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		System.out.println("Activity: " + activity.getLocalClassName() + (activity.isFinishing() ? " (finishing)" : ""));
		show(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The latest dialog may already be dismissed; only a showing AlertDialog is printed.
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			System.out.println("Dialog: " + dialog.getClass().getSimpleName() + " \"" + shadowOf(dialog).getTitle()
					+ "\" \"" + shadowOf((AlertDialog) dialog).getMessage() + "\"");
			ListAdapter items = ((AlertDialog) dialog).getListView() == null ? null : ((AlertDialog) dialog).getListView().getAdapter();
			for (int i = 0; items != null && i < items.getCount(); i++)
				System.out.println("  item: " + items.getItem(i));
		}
	}

	/** Prints the shown views that have an id or a text, and the WebView's URL even while hidden. */
	private static void show(View view, String indent) {
		// View.NO_ID is -1, so views without an id get no name.
		String line = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			line += " \"" + ((TextView) view).getText() + "\"";
		// The WebView is printed even while hidden, since its URL shows which page sits behind an
		// error or launch screen.
		if (view instanceof WebView)
			System.out.println(indent + "WebView url=" + shadowOf((WebView) view).getLastLoadedUrl() + (view.isShown() ? "" : " (hidden)"));
		else if (view.isShown() && line.length() > 0)
			System.out.println(indent + view.getClass().getSimpleName() + line);
		// Descends into every child, hidden or not; show prints only the ones that are shown.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				show(((ViewGroup) view).getChildAt(i), indent + "  ");
	}
}
