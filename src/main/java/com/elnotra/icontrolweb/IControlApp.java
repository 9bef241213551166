package com.elnotra.icontrolweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elnotra.androidmjpeg.MjpegActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 
 * IControlApp - Main activity for application. Responsible for loading URL into
 * webkit client, setting up activity, handling menu, etc. Also can start other
 * segments as necessary
 * 
 * 
 */
public class IControlApp extends Activity {

	/**
	 * Default scheme prefix for a custom server URL
	 */
	public static final String CONST_HTTPS = "https://";

	/**
	 * Log tag
	 */
	public static final String LOG_TAG = "icapp";

	/**
	 * Preferences - name
	 */
	public static final String PREFS_NAME = "icPrefsFile";

	/**
	 * Preferences - id of the last app server selected in menu
	 */
	public static final String PREF_SERVERLISTITEMID = "appURLServerListId";

	/**
	 * Preferences - custom App URL key
	 */
	public static final String PREF_CUSTOMAPPURL = "customAppURL";

	/**
	 * Preferences - last app version key
	 */
	public static final String PREF_LASTAPPVERSION = "lastAppVersion";

	/**
	 * Preferences - app URL key
	 */
	public static final String PREF_APPURL = "appURL";

	/**
	 * Preferences - Welcome screen seen flag
	 */
	public static final String PREF_SEEN_WELCOME_SCREEN = "seenwelcomescreen";

	/**
	 * Preferences - Locale key
	 */
	public static final String PREF_LOCALE = "locale";

	/**
	 * Preferences - Country Code key
	 */
	public static final String PREF_COUNTRYCODE = "countryCode";

	/**
	 * Prefix used on a saved video
	 */
	public static final String VIDEO_CLIP_PREFIX = "videoclip";

	/**
	 * Error handler message - connectivity error
	 */
	private static final int ERROR_HANDLE_CONNECTIVITY = 1;

	/**
	 * Is the debug switch on?
	 */
	public static boolean doLog = false;

	/**
	 * The base and application URL's
	 */
	public static String appURL;
	public static String baseURL;

	/**
	 * Server list map
	 */
	public static HashMap<Integer, Integer> serverMap = new HashMap<Integer, Integer>();

	/** 
	 * The web view wrapper for the launched webkit client
	 */
	private icHTML5WebView mWebView;

	/**
	 * Activity dialog - progress bar
	 */
	private icDialog mDialog;

	/**
	 * Intent structure used for restarting app when a configuration change is
	 * made
	 */
	private Intent mIntent;

	/**
	 * Menu
	 */
	private Menu theMenu;

	/**
	 * Last toast you sent to touchscreen
	 */
	private Toast toast;

	/**
	 * Current progress message
	 */
	private String currentProgressMessage;

	/**
	 * Should the app restart when finish() is called?
	 */
	private boolean restartOnFinish = false;

	/**
	 * flag to indicate whether server menu is to be opened or not
	 */
	private boolean serverMenuOpen = false;

	/**
	 * flag to indicate whether server menu was displayed or not
	 */
	private boolean serverMenuShown = false;

	/**
	 * Flag - playing video clip
	 */
	private boolean playingVideoClip = false;

	/**
	 * Flag - when a web application is running, the hardware Back button event
	 * should be processed by the web app when this is set to true
	 */
	private boolean webAppHandleBackButton = false;

	/**
	 * URL that was last loaded, restored from the saved instance state.
	 */
	private String lastLoadedURL = null;

	/**
	 * Timeouts - main handling
	 */
	private Handler loadUrlTimeoutHandler = new Handler();

	/**
	 * The connection time out in seconds for a regular page load.
	 */
	private int connectionTimeoutSeconds = 30;

	/**
	 * The time out for a regular JS call.
	 */
	private int jsCallTimeoutSeconds = 15;

	/**
	 * The time out for a JS connection test call.
	 */
	private int jsConnectionTestTimeoutSeconds = 40;

	/**
	 * Progress bar error bounds limiting time without refresh
	 */
	private Handler progressBarTimeoutHandler = new Handler();
	private int progressBarTimeoutSeconds = 60;

	/**
	 * Enable handing over live video to the shell
	 */
	private boolean mEnableUseNewLiveVideo = true;

	/**
	 * Hide keyboard on screen orientation change
	 */
	private boolean mHideKeyBoardOnOrientationChange = true;

	/**
	 * Does this Activity has focus
	 */
	private boolean mActivityHasFocus = false;

	/**
	 * Error handler
	 */
	private Handler errorHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages go through this handler so the error view is always shown from the main
			// thread.
			switch (msg.what) {
			case ERROR_HANDLE_CONNECTIVITY: {
				dismissProgressBar();
				dismissLaunchScreen();
				handleConnectivityError();
				break;
			}
			default:
				break;
			}
		}
	};

	//Handle back press timeout
	private long lastBackPressTime = 0;

	/**
	 * Setup server menu details
	 */
	public static void CreateServerMap() {
		// The map is cleared first so repeated calls do not add twenty entries again. Keys are
		// server menu item ids, and values are string resource ids holding each server URL.
		serverMap.clear();
		serverMap.put(Integer.valueOf(R.id.menu_servers_server1), Integer.valueOf(R.string.STR_MENU_SERVER1_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server2), Integer.valueOf(R.string.STR_MENU_SERVER2_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server3), Integer.valueOf(R.string.STR_MENU_SERVER3_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server4), Integer.valueOf(R.string.STR_MENU_SERVER4_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server5), Integer.valueOf(R.string.STR_MENU_SERVER5_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server6), Integer.valueOf(R.string.STR_MENU_SERVER6_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server7), Integer.valueOf(R.string.STR_MENU_SERVER7_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server8), Integer.valueOf(R.string.STR_MENU_SERVER8_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server9), Integer.valueOf(R.string.STR_MENU_SERVER9_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server10), Integer.valueOf(R.string.STR_MENU_SERVER10_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server11), Integer.valueOf(R.string.STR_MENU_SERVER11_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server12), Integer.valueOf(R.string.STR_MENU_SERVER12_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server13), Integer.valueOf(R.string.STR_MENU_SERVER13_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server14), Integer.valueOf(R.string.STR_MENU_SERVER14_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server15), Integer.valueOf(R.string.STR_MENU_SERVER15_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server16), Integer.valueOf(R.string.STR_MENU_SERVER16_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server17), Integer.valueOf(R.string.STR_MENU_SERVER17_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server18), Integer.valueOf(R.string.STR_MENU_SERVER18_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server19), Integer.valueOf(R.string.STR_MENU_SERVER19_VALUE));
		serverMap.put(Integer.valueOf(R.id.menu_servers_server20), Integer.valueOf(R.string.STR_MENU_SERVER20_VALUE));
	}

	/**
	 * Cancel all timers
	 */
	private void cancelAllTimers() {
		cancelJsConnectionTestTimer();
		cancelLoadURLTimer();
		cancelJsCallTimer();
		cancelProgressBarTimer();
	}

	/**
	 * This method clears local caches of the icHTML5WebView client
	 */
	private void clearCache() {
		mWebView.clearCache(true);
		mWebView.clearHistory();
		mWebView.clearFormData();

		//Remove cookies.
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeAllCookie();

		clearVideoClipCache();
	}

	/**
	 * This builds a JSON object as text. For version "2.1" on Android "4.4" it gives
	 * {"shellVersion":"2.1","osVersion":"4.4","handoverLiveVideo":true,"displayExceptions":false}.
	 * Values are inserted without escaping.
	 */
	private String getInlineJSOptionsObject() {
		String jsOptionsStringifiedJSONObject = null;
		PackageInfo pinfo = null;
		boolean exceptionsDisplayed = false;
		try {
			pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);
			exceptionsDisplayed = getResources().getBoolean(R.bool.CONFIG_ENABLE_DEBUG_MODE);

			String shellVersion = pinfo.versionName;
			// Any version name starting with "0.0" is reported to the web app as "5.0.1".
			if (shellVersion.startsWith("0.0")) {
				shellVersion = "5.0.1";
			}
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			sb.append("\"shellVersion\":\"").append(shellVersion).append("\"");
			sb.append(',');
			sb.append("\"osVersion\":\"").append(Build.VERSION.RELEASE).append("\"");
			sb.append(',');
			sb.append("\"handoverLiveVideo\":").append(mEnableUseNewLiveVideo ? "true" : "false");
			sb.append(',');
			sb.append("\"displayExceptions\":").append(exceptionsDisplayed ? "true" : "false");
			sb.append("}");
			jsOptionsStringifiedJSONObject = sb.toString();
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		// This returns null when package info cannot be read. The caller then passes the literal
		// null into launchedByShellAdvanced.
		return jsOptionsStringifiedJSONObject;
	}

	/**
	 * Retrieve an integer value from the preferences
	 * 
	 * @param key - key of preference value to retrieve
	 * @param defaultValue - default value to use if retrieval fails
	 * @return integer value
	 * @throws Exception
	 */
	private int getPreference(String key, int defaultValue) throws Exception {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		return settings.getInt(key, defaultValue);
	}

	/**
	 * Retrieve a string value from the preferences
	 * 
	 * @param key - key of preference value to retrieve
	 * @param defaultValue - default value to use if retrieval fails
	 * @return string value
	 * @throws Exception
	 */
	private String getPreference(String key, String defaultValue) throws Exception {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		return settings.getString(key, defaultValue);
	}

	/**
	 * This method restores the appURL from the Android Preference store. 
	 * 
	 */
	private boolean initializeAppURL() {
		boolean urlSet = false;
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start initialize appurl ");
			// get the default
			String value = getPreference(PREF_APPURL, "");
			// An empty saved URL falls back to the default server named in resources. The name is
			// resolved as a string resource of this package, and an empty default name skips the
			// lookup.
			if ("".equals(value)) { // we have no value, check defaults and
				// prompt user to required action
				// try and check the default from resources
				try {
					String appName = getString(R.string.STR_DEFAULT_MENU_SERVER_VALUE);
					// Set the initial server name
					if (appName.length() > 0) {
						// A name with no matching resource throws inside this inner try. The value
						// stays empty, and the server menu is shown instead.
						value = getString(getResources().getIdentifier("string/" + appName, "values", getPackageName()));
					}
				} catch (Exception ex) {
				}
			}

			if ("".equals(value)) {
				// Alert the user to server selection
				if (IControlApp.doLog) Log.i(LOG_TAG, "No app url selected, opening servers submenu");
				// serverMenuOpen stops repeated resumes from queueing more than one menu opening.
				// It is cleared when the menu closes or an item is chosen.
				if (!serverMenuOpen) {
					serverMenuOpen = true;
					final Handler handler = new Handler();
					// The 500 ms delay lets the window and options menu exist before they are
					// opened. theMenu is set only in onCreateOptionsMenu.
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							try {
								//Start sub menu (servers)
								openOptionsMenu();
								// Sending the S shortcut to the open menu opens the servers
								// submenu directly. FLAG_PERFORM_NO_CLOSE keeps the options menu
								// from closing on it.
								KeyEvent event = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_S);
								theMenu.performShortcut(KeyEvent.KEYCODE_S, event, Menu.FLAG_PERFORM_NO_CLOSE);
								// serverMenuShown lets onWindowFocusChanged tell that the user
								// dismissed the forced server prompt.
								serverMenuShown = true;
							} catch (Exception e) {
								Log.e(LOG_TAG, "Error on displaying optionMenu: " + e.getMessage(), e);
							}
						}
					}, 500);
				} else {
					if (IControlApp.doLog) Log.i(LOG_TAG, "Servers sub menu already open");
				}
				urlSet = false;
			} else {
				// The appURL selected. Persist it going forward
				setAppURL(this, value);
				serverMenuShown = false;
				urlSet = true;
			}
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in initializeAppURL - reading from device settings: " + ex.getMessage(), ex);
			urlSet = false;
			handleBlockingError(getString(R.string.STR_ERROR_UNABLE_READ_DEVICE_SETTINGS));
		}
		return urlSet;
	}

	/**
	 * Perform the regular loadWebViewURL of the app URL
	 * @param progressMessage the message displayed to the user while waiting on page load
	 */
	private void loadWebViewURL(String progressMessage) {
		loadWebViewURL(appURL, progressMessage, false);
	}

	/**
	 * Perform the regular loadWebViewURL
	 *
	 * @param url the URL to load into the webview
	 * @param progressMessage the message displayed to the user while waiting on page load
	 *		if null is passed no progress dialog is shown.
	 */
	private void loadWebViewURL(String url, String progressMessage) {
		loadWebViewURL(url, progressMessage, false);
	}

	/**
	 * Convenience method used to store information about the last loadURL operation. If this was a
	 * JS call prefixed by "javascript:" then this was a call into the web application and we are
	 * going to wait for a response. Otherwise, this was a regular page loadURL operation.
	 *
	 * @param url the URL to load into the webview
	 * @param progressMessage the message displayed to the user while waiting on page load
	 *		if null is passed no progress dialog is shown.
	 * @param isJSCall specific flag used to signal whether this is a JS call into the web application
	 */

	private void loadWebViewURL(String url, String progressMessage, boolean isJSCall) {
		try {
			String currentMessage = progressMessage;
			serverMenuShown = false;

			// if not progress message specified, use default
			if (null != progressMessage && progressMessage.trim() == "") {
				currentMessage = getString(R.string.STR_URL_LOADING_DEFAULT);
			}
			// optionally show progress bar
			if (null != currentMessage) {
				showProgressBar(currentMessage);
			}
			// start load or JS call timer
			if (isJSCall) {
				startJsCallTimer();
			} else {
				startLoadURLTimer();
			}
			// perform load
			mWebView.loadUrl(url);

		} catch (Exception ex) {
			Log.e(LOG_TAG, "Exception in loadWebViewUrl: " + ex.getMessage(), ex);
			handleBlockingError(this.getString(R.string.STR_ERROR_UNABLE_TO_LOAD_WEBVIEW));
			dismissProgressBar();
		}
	}

	/**
	 * Shortcut used to execute JS calls into the web-based application.
	 *
	 * @param url the URL to load into the webview
	 * @param progressMessage the message displayed to the user while waiting on page load
	 *		if null is passed no progress dialog is shown.
	 */
	private void loadWebViewURLJS(String url, String progressMessage) {
		loadWebViewURL(url, progressMessage, true);
	}

	/**
	 * Shortcut used to execute JS connection tests into the web-based application.
	 */
	private void loadWebViewURLJSConnectionTest() {
		// The JS call timer started by loadWebViewURL is replaced by the longer connection-test
		// timer: 40 s instead of 15 s. On expiry the app URL is reloaded rather than an error
		// being shown.
		loadWebViewURL("javascript:reportNextConnectionStatusToShell()", getString(R.string.STR_URL_LOADING_DEFAULT), true);
		cancelJsCallTimer();
		startJsConnectionTestTimer();
	}

	/**
	 * Evaluate if the last paused time (onPause) when the application resumes and
	 * compare it with the max time between refresh check.
	 *
	 * @return true if current time - last onPause time is more than max time between refresh check,
	 * false otherwise.
	 */
	private boolean needToRefreshPage() {
		boolean needToRefreshPage = false;
		// -1 means the activity has not paused since onCreate, so a first resume never forces a
		// reload.
		if (lastPauseTime < 0) {
			return false;
		} else {
			// This is true only when the pause lasted more than 5 minutes (300000 ms). Exactly
			// 300000 ms does not count.
			needToRefreshPage = (System.currentTimeMillis() - lastPauseTime > MAX_TIME_BETWEEN_REFRESH_CHECK);
		}

		return needToRefreshPage;
	}

	/**
	 * Last Paused time
	 */
	private long lastPauseTime = -1;

	/**
	 * Maximum time between refresh check - 5 minutes
	 */
	private static final long MAX_TIME_BETWEEN_REFRESH_CHECK = 1000 * 60 * 5;  

	/**
	 * This method persists the appURL to the Android preferences store 
	 * 
	 */
	private void persistAppURL(String venue, int selectedItem) {
		// write the current app URL to the settings file
		setAppURL(this, venue);
		serverMenuShown = false;
		try {
			// first save that we have seen welcome screen
			savePreference(PREF_SEEN_WELCOME_SCREEN, 1);
			// first set in the preference as the new current value
			savePreference(PREF_APPURL, appURL);

			// then set the id in preferences
			savePreference(PREF_SERVERLISTITEMID, selectedItem);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Exception in persistAppURL: " + ex.getMessage(), ex);
			handleNonBlockingError(this.getString(R.string.STR_ERROR_UNABLE_TO_PERSIST_APP_URL));
		}
	}

	/**
	 * This method persists a custom appURL to the Android preferences store. 
	 * 
	 */
	private void persistCustomAppURL(String venue) {
		// write the current app URL to the settings file
		try {
			// first set in the preference as the new current value
			savePreference(PREF_CUSTOMAPPURL, venue);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Exception in persistCustomAppURL: " + ex.getMessage(), ex);
			handleNonBlockingError(this.getString(R.string.STR_ERROR_UNABLE_TO_PERSIST_APP_URL));
		}
	}

	/**
	 * This method handles reset off all preferences stored 
	 * 
	 */
	private void resetSettings() {
		try {
			// First clear cache
			clearCache();

			SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			//Clear all
			editor.clear();
			editor.commit();
			// Reset params
			appURL = null;
			baseURL = null;

		} catch (Exception ex) {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Exception doing reset settings: " + ex.getMessage(), ex);
			handleNonBlockingError(this.getString(R.string.STR_ERROR_UNABLE_TO_RESET_SETTINGS));
		}
	}

	/**
	 * Save and integer value to the preferences
	 * @param key Value to store preference under
	 * @param value Value to store in preference
	 * @throws Exception
	 */
	private void savePreference(String key, int value) throws Exception {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	/**
	 * Save and string value to the preferences
	 * @param key Value to store preference under
	 * @param value Value to store in preference
	 * @throws Exception
	 */
	private void savePreference(String key, String value) throws Exception {
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, value);
		// Commit the edits!
		editor.commit();
	}

	/**
	 * Calculate the application URL and the base URL from the given URL
	 * @param activity Activity used to read the current locale
	 * @param inputURL URL to calculate from
	 */
	public static void setAppURL(Activity activity, String inputURL) {
		String appurl = inputURL;
		// The language code of the current locale: "en" for English (United States), "nl" for Dutch.
		String displayLanguage = activity.getResources().getConfiguration().locale.getLanguage();
		String localeString = "locale=" + displayLanguage;

		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Calculating appURL and baseURL from url, url = " + inputURL);
			// Add parameter to tell the application to go into WKUI mode...
			if (appurl.contains("__icWKUI__=YES") || appurl.contains("__icWKUI__=yes")) {
				IControlApp.appURL = appurl;
			} else {
				// The flag is joined with "&" when a query string already exists, and with "?"
				// otherwise. The URL therefore always keeps a single "?".
				if (appurl.contains("?")) {
					appURL = appurl + "&" + "__icWKUI__=YES";
				} else {
					appURL = appurl + "?" + "__icWKUI__=YES";
				}
			}
			/*
			 * if the app url contains a locale, replace it with the language code of the system locale.
			 * if it doesnot contain one, add the locale string at the end.
			 */
			if (!appURL.contains("locale=")) {
				if (appURL.contains("?")) {
					appURL = appURL.concat("&").concat(localeString);
				} else {
					appURL = appURL.concat("?").concat(localeString);
				}
			} else {
				appURL = appURL.replaceFirst("locale\\=[a-z]{2}", "locale\\="+displayLanguage);
			}
			if (IControlApp.doLog) Log.i(LOG_TAG, "Calculated appURL, appURL = " + appURL);
			// calculate base URL
			int urlParamStartidx = -1;
			urlParamStartidx = appurl.indexOf("?");
			if (urlParamStartidx > -1) {
				appurl = appurl.substring(0, urlParamStartidx);
			}

			int appURLsSecondSegIdx = -1; // default invalid.
			appURLsSecondSegIdx = appurl.indexOf("/", appurl.indexOf("//") + 2);

			int appURLsThirdSegIdx = -1; // default invalid.
			appURLsThirdSegIdx = appurl.indexOf("/", appURLsSecondSegIdx + 1);

			if (appURLsSecondSegIdx < 0) {
				baseURL = appurl + "/mobile/";
			} else if (appURLsThirdSegIdx < 0) {
				baseURL = appurl + "/";
			} else {
				// The base for a wk app is everything up to and including
				// the '/' that preceeds the first occurence of access

				int posAccess = appurl.indexOf("/access/");
				// "/access/" is searched from the start of the URL. The base keeps the slash
				// before "access", so "access/signout.jsp" can be appended directly in signout.
				if (posAccess > 0) {
					baseURL = appurl.substring(0, posAccess + 1);
				} else {
					baseURL = appurl.substring(0, appURLsThirdSegIdx + 1);
				}
			}
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception calculating baseURL or appURL: " + ex.getMessage(), ex);
			// On any failure the raw input becomes the base, so baseURL is never left at its
			// previous value here.
			baseURL = inputURL;
		} finally {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Calculated baseURL, baseURL = " + baseURL);
		}

	}

	/**
	 * Switch the web view to a software layer if it is hardware accelerated
	 */
	@SuppressLint("NewApi")
	public void SetWebViewIfHardwareAccelerated() {
		// The switch is delayed 500 ms so the web view is attached to the window first. Until then
		// isHardwareAccelerated does not reflect the window.
		final Handler handler = new Handler();
		handler.postDelayed(new HardwareAccelerationRunnable(), 500);
	}

	/**
	 * Send an Ajax request to the launched webapp
	 * @param uri Ajax uri to request from server
	 */
	public void ajaxServerRequest(final String uri) {
		String ajaxCall = uri;
		// A value that already starts with "javascript" is run as given.
		if (!ajaxCall.startsWith("javascript")) {
			if (IControlApp.doLog) Log.d(IControlApp.LOG_TAG, "ajaxServerRequest prepending javascript prefix. Orig uri=" + uri);
			// The URI is placed inside single quotes in the script as it stands. A quote in the
			// URI would end the string early.
			ajaxCall = "javascript:maAjax.load( '" + uri + "', null, false, -1 , null)";
		}

		if (IControlApp.doLog) Log.d(IControlApp.LOG_TAG, "ajaxServerRequest()  loadWebViewURL url:" + ajaxCall);
		// The empty message is not null, so a progress dialog is shown. The JS call timer is
		// cancelled at once, so Ajax requests never time out here.
		loadWebViewURL(ajaxCall, "", true);
		cancelJsCallTimer();
	}

	/**
	 * Cancel JS call timer
	 */
	public void cancelJsCallTimer() {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start cancelJsCallTimer()");
			loadUrlTimeoutHandler.removeCallbacks(jsCallTimeOut);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in cancelJsCallTimer: " + ex.getMessage(), ex);
		}
	}


	/**
	 * Cancel JS connection test timer
	 */
	public void cancelJsConnectionTestTimer() {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start cancelJsConnectionTestTimer()");
			loadUrlTimeoutHandler.removeCallbacks(jsConnectionTestTimeOut);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in cancelJsConnectionTestTimer: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Cancel load URL timer
	 */
	public void cancelLoadURLTimer() {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start cancelLoadURLTimer()");
			loadUrlTimeoutHandler.removeCallbacks(loadURLTimeOut);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in cancelLoadURLTimer: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Cancel progress bar timer
	 */
	public void cancelProgressBarTimer() {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start cancelProgressBarTimer()");
			progressBarTimeoutHandler.removeCallbacks(progressBarTimeOut);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in cancelProgressBarTimer: " + ex.getMessage(), ex);
		}
	}

	/**
	 * This method clears error status and hides error view from the user 
	 */
	public void clearError() {
		mWebView.clearErrorView();
	}

	/**
	 * This method clears local caches for the video clips
	 */
	public void clearVideoClipCache() {

		// clear cache
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start clearVideoClipCache");

			/***
			 * mount directory for video clips...
			 */
			File mountDirectory = null;
			mountDirectory = getFilesDir();
			/***
			 * Walk through the cache looking for video clips to delete
			 */
			File[] files = mountDirectory.listFiles();
			// getFilesDir is the app's private storage. Only files whose names start with the
			// video clip prefix are deleted there.
			if (IControlApp.doLog) Log.i(LOG_TAG, "clearVideoClipCache filecount=" + files.length);
			for (File file : files) {
				String fileName = "";
				fileName = file.getName();
				if (fileName.startsWith(VIDEO_CLIP_PREFIX)) {
					if (false == file.delete()) {
						if (IControlApp.doLog) Log.i(LOG_TAG, "failure deleting file: " + fileName);
					} else {
						if (IControlApp.doLog) Log.i(LOG_TAG, "deleted file: " + fileName);
					}
				}
			}
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in clearVideoClipCache: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Disable web application back button control flag
	 */
	public void disableWebAppBackButtonControl() {
		if (IControlApp.doLog) Log.i(LOG_TAG, "Disable web application back button control.");
		this.webAppHandleBackButton = false;
	}

	/**
	 * This method removes or hides the launch screen that was being shown prior to the point
	 * when the browser is rendered and triggered to show it.  
	 * 
	 */
	public void dismissLaunchScreen() {
		mWebView.clearLaunchView();
	}

	/**
	 * End the progress bar process by closing the dialog
	 */
	public void dismissProgressBar() {
		try {
			// mDialog is set only in onPrepareDialog, so a dialog that was never prepared is not
			// dismissed here.
			if (null != mDialog) {
				// Dismissal runs on the UI thread because this is called from JavaScript bridge
				// callbacks and timer runnables. Id 0 must match showDialog(0) in showProgressBar.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissDialog(0);
						mDialog = null;
						cancelProgressBarTimer();
					}
				});
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Exception in dismissProgressBar: " + ex.getMessage(), ex);
			Toast.makeText(this, this.getString(R.string.STR_ERROR_UNABLE_TO_CLEAR_PROGRESS_BAR), Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Download and play video
	 * 
	 * @param key key of video to download
	 */
	public void downloadPlayVideo(String key) {
		mWebView.downloadPlayVideo(key);
	}

	/**
	 * Enable web application back button control flag
	 */
	public void enableWebAppBackButtonControl() {
		if (IControlApp.doLog) Log.i(LOG_TAG, "Enable web application back button control.");
		this.webAppHandleBackButton = true;
	}

	/**
	 * Flag - playing video clip - set on video clip start
	 */
	public void flagPlayingVideoClip() {
		playingVideoClip = true;
	}

	/**
	 * Get initial apps URL
	 */
	public Uri getInitialURL() {
		Uri uriInitialURL=null;
		Uri uriFinalURL = uriInitialURL;
		try {
			String uri;
			// An empty stored URL parses to an empty Uri rather than null. Null is returned only
			// if reading preferences fails.
			uri = getPreference(PREF_APPURL, "");

			uriInitialURL = Uri.parse(uri);
			uriFinalURL = uriInitialURL;

		} catch (Exception ex) {
			uriFinalURL = uriInitialURL;

		}
		return uriFinalURL;
	}

	/**
	 * Report whether the screen is in portrait orientation
	 * @return "true", "false", or "null" on failure
	 */  
	public String getIsScreenPortrait() {
		// The result is returned as text for the JavaScript caller. Equal width and height count
		// as landscape.
		String isPortrait = null;
		int screenWidth = 0;
		int screenHeight = 0;

		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Get Screen Orientation");
			Display display = ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();

			if (IControlApp.doLog) Log.i(LOG_TAG, "Screen Width : " + screenWidth + ", Screen Height : " + screenHeight);

			if ((screenWidth) < (screenHeight)) {
				isPortrait = "true";
			} else {
				isPortrait = "false";
			}
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Got exception during getting screen orientation", ex);
			isPortrait = "null";
		}

		return isPortrait;
	}

	@Override
	public String getLastNonConfigurationInstance() {
		return (String) super.getLastNonConfigurationInstance();
	}

	/**
	 * This method handles errors that are a show stopper.  They typically are 
	 * configuration or connection related.  The error is shown to the user with 
	 * options listed.
	 */
	public void handleBlockingError(String errMSG) {
		mWebView.showErrorBlockingView(errMSG);
	}

	/**
	 * This method handles errors during connectivity 
	 * 
	 */
	public void handleConnectivityError() {    
		try {
			if (isNetworkAvailable()) {
				mWebView.showErrorBlockingView(this.getString(R.string.STR_ERROR_UNABLE_TO_COMMUNICATE_WITH_SERVER));
			} else {
				mWebView.showErrorBlockingView(this.getString(R.string.STR_ERROR_UNABLE_TO_CONNECT_TO_INTERNET));
			}
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in handleConnectivityError likely trying to check connections: " + ex.getMessage(), ex);
			mWebView.showErrorBlockingView(this.getString(R.string.STR_ERROR_UNABLE_TO_CHECK_NETWORK_CONNECTIONS));
		}
	}


	/**
	 * This method handles errors that are not show stopping.  The error is shown
	 * to the user as an overlay with an 'OK' button.
	 */
	public void handleNonBlockingError(String errMSG) {
		mWebView.showErrorView(errMSG);
	}

	/**
	 * Initiate JavaScript communication with the web application, telling it
	 * that it is being run in the shell.
	 */
	public void initiateJavaScriptCommunication() {
		if (IControlApp.doLog) Log.i(LOG_TAG, "Calling web application to inform that it is being run in"
				+ " the shell.");

		try {
			// Web apps that define launchedByShellAdvanced receive the options object. Older ones
			// get launchedByShell with no arguments. The call runs under the JS call timer, with
			// no progress dialog.
			String jsLoadURL = "javascript:if(typeof launchedByShellAdvanced !== 'undefined') launchedByShellAdvanced(" + getInlineJSOptionsObject() + "); else launchedByShell();";
			loadWebViewURLJS(jsLoadURL, null);
		} catch (Exception ex) {
			// Eat it...
			Log.e(LOG_TAG, "initiateJavaScriptCommunication caught " + ex, ex);
		}
	}  

	/**
	 * check for the network connection is available at this time or not
	 * @return if true it means connected
	 * 			if flase mean network is not available
	 */
	public boolean isNetworkAvailable() {
		boolean isAvailable = false;
		ConnectivityManager manager = null;
		manager = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo[] networkList = manager.getAllNetworkInfo();
		if (networkList != null) {
			for (int i = 0; i < networkList.length; i++) {
				if (networkList[i].getState() == NetworkInfo.State.CONNECTED) {
					isAvailable = true;
					break;
				} else {
					isAvailable = false;
				}
			}
		}
		return isAvailable;
	}

	/**
	 * Launch an email application with the recipient accountName
	 *
	 * @param accountName
	 * @param label
	 * @param pageContent
	 */
	public void launchAppSupportMail(String accountName, String label, String pageContent) {
		final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		emailIntent.setType("message/rfc822");
		emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { accountName });
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, label);
		emailIntent.putExtra(Intent.EXTRA_TEXT, pageContent);
		// A null chooser title lets the system supply its default prompt.
		startActivity(Intent.createChooser(emailIntent, null));   
	}

	/**
	 * launch rate this app url
	 */
	public void launchRateThisAppUrl() {
		// The market scheme needs an installed store app. Without one, a toast is shown instead.
		Uri uri = Uri.parse("market://details?id=" + getPackageName());
		Intent i = new Intent(Intent.ACTION_VIEW, uri);      
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			//No applicable activity:)
			Toast.makeText(IControlApp.this, "Couldn't launch the market", Toast.LENGTH_LONG).show();
		}
	}

	public void launchUrlInBrowser(String url) {
		try {
			Uri target = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, target);
			startActivity(intent);
		} catch (Exception e) {
			Toast.makeText(IControlApp.this, getString(R.string.STR_PRIVACY_URL_ERROR), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		try {
			if (IControlApp.doLog) Log.d(LOG_TAG, "On Orientation change.");
			// The soft keyboard is hidden on rotation so it does not stay over the re-laid-out
			// page.
			if (mHideKeyBoardOnOrientationChange) {
				InputMethodManager inputManager = (InputMethodManager) 
						this.getSystemService(Context.INPUT_METHOD_SERVICE); 
				inputManager.hideSoftInputFromWindow(mWebView.getWindowToken(), 
						0);
			}
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Error when hiding keyboard.", ex);
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Called on the creating the activity
	 */
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// read the double back to exit configuration
		Resources res = getResources();	
		this.doubleBackToExit = res.getBoolean(R.bool.CONFIG_DOUBLE_BACK_TO_EXIT);
		this.doubleBackToExitTimeout = res.getInteger(R.integer.CONFIG_DOUBLE_BACK_TO_EXIT_TIMEOUT);
		try {
			// set logging on depending on the debug flag.  
			doLog = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
			if (IControlApp.doLog) Log.d(LOG_TAG, "onCreate()");
			// initialize in-memory structures
			CreateServerMap();

			// Create the webview and get the default layout from it
			mWebView = new icHTML5WebView(this);

			// set cookies permitted
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			// Start the sync manager
			try {
				CookieSyncManager.createInstance(this);
				CookieSyncManager.getInstance().sync();

			} catch (Exception ex) {
				// eat the exception and go on
				Log.e(LOG_TAG, "On creation on CookeSyncManager:", ex);
			}

			// Setup an intent that can be used to restart the apps activity
			mIntent = new Intent(getApplicationContext(), icSplashScreen.class);

			// Check to see if we have been upgraded
			String lastVersion = "";
			try {
				lastVersion = getPreference(PREF_LASTAPPVERSION, "");
			} catch (Exception ex) {
				// Eat it, reading the last version...
				if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in reading preferences (PREF_LASTAPPVERSION): " + ex.getMessage());
			}

			PackageInfo pinfo = null;
			pinfo = getPackageManager().getPackageInfo(this.getPackageName(), 0);

			String currentVersion = pinfo.versionName;

			// A missing or different stored version means a new install or an upgrade. All caches,
			// cookies and preferences are wiped, so nothing from an older version is reused.
			if (("".equals(lastVersion)) || (!currentVersion.equals(lastVersion))) { // empty string means the preference setting is not there...

				// we may have upgraded or be a new install, reset the caches and cookies
				clearCache();

				// Clear all of the video clip caches
				clearVideoClipCache();

				// reset our preferences to look like an initial install
				resetSettings();

				// Now write the new last version number to the preferences file
				savePreference(PREF_LASTAPPVERSION, currentVersion);
			}

			// Set the background in code
			mWebView.setBackgroundColor(0xFF000000);  // black

			// Request a undecorated window before setting the layout, this hides the top bar
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Request for window to show progress 
			getWindow().requestFeature(Window.FEATURE_PROGRESS);

			setContentView(mWebView.getLayout());

			// Switch the WebView to a software layer if it is hardware accelerated.
			SetWebViewIfHardwareAccelerated();

			// These buttons belong to the layout installed by setContentView just above, so they
			// can only be found after it.
			Button button = (Button) findViewById(R.id.error_ok);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Clear any errors that are being shown
					mWebView.clearErrorView();
				}
			});
			button = (Button) findViewById(R.id.error_blocking);
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// try and restart the application
					restartOnFinish = true;
					finish();
				}
			});

			// A fresh activity never treats its first resume as a long pause.
			lastPauseTime = -1; // reset last pause time
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in activity oncreate(): " + ex.getMessage(), ex);
			handleBlockingError(this.getString(R.string.STR_ERROR_STARTUP));
		}
	}

	/**
	 * Intercept creation of progress bar option
	 * @param id Options id
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		icDialog dialog = null;
		try {
			dialog = new icDialog(this);
			dialog.setOwnerActivity(IControlApp.this);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The spinner cannot be cancelled by the user. It ends only through dismissProgressBar
			// or the progress-bar timeout.
			dialog.setCancelable(false);
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Exception in onCreateDialog: " + ex.getMessage(), ex);
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Callback when menu created
	 * @param menu Menu object created
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		try {
			// Do the inflate here because we need to get a known menu that we then take apart to set the current
			// server or dynamically create it's items  
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main_menu, menu);

			// Loop through all the submenus looking for items with no title,
			// these are entries we want to make invisible
			SubMenu servers = menu.getItem(0).getSubMenu();
			for (int idx = 0; idx < servers.size(); idx++) {
				MenuItem current = servers.getItem(idx);
				String title = current.getTitle().toString().trim();
				if ("".equals(title)) {
					current.setVisible(false);
				}
			}
			// Save the menu for later updates
			theMenu = menu;
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in menu setup process (onCreateOptionsMenu): " + ex.getMessage(), ex);
			handleNonBlockingError(this.getString(R.string.STR_ERROR_HANDLE_MENU_CREATION));
		}

		return true;
	}
	
	/**
	 * On destroy, clean up caches and timers and restart the app if requested
	 */
	@Override
	public void onDestroy() {
		if (IControlApp.doLog) Log.d(LOG_TAG, "Start activity onDestroy() ");
		// clear cache
		clearVideoClipCache();

		//Remove progress bar if it is shown.
		dismissProgressBar();

		// sending result code prior to finish (restart).
		setResult(2);

		// The restart is scheduled after super.onDestroy, once this instance is already torn down,
		// so the new splash activity starts fresh.
		super.onDestroy();

		// Restart if necessary
		if (restartOnFinish) {
			clearCache();
			if (IControlApp.doLog) Log.i(LOG_TAG, "Restarting activity");
			restartOnFinish = false;
			AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
			if (mgr != null) {
				int delayMillis = getResources().getInteger(R.integer.CONFIG_SELF_RESTART_DELAY);

				// a negative configured delay falls back to the default of 250
				if (delayMillis < 0) {
					delayMillis = 250; // use default delay period
				}

				// Relaunch the activity after the configured delay
				PendingIntent intent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), new Intent(mIntent), 0);
				// ELAPSED_REALTIME_WAKEUP counts from boot and ignores wall-clock changes. A delay
				// of 250 fires 250 ms after this call.
				mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delayMillis, intent);
			} else {
				mIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(mIntent);            
			}
		}

		//Remove handling of timer
		progressBarTimeoutHandler.removeCallbacks(progressBarTimeOut);

		// Remove timers 
		loadUrlTimeoutHandler.removeCallbacks(this.loadURLTimeOut);
		loadUrlTimeoutHandler.removeCallbacks(jsCallTimeOut);
		loadUrlTimeoutHandler.removeCallbacks(jsAppReady);
		loadUrlTimeoutHandler.removeCallbacks(jsWebAppSignout);
		loadUrlTimeoutHandler.removeCallbacks(jsWebAppReconnect);
		loadUrlTimeoutHandler.removeCallbacks(jsConnectionTestOk);
		loadUrlTimeoutHandler.removeCallbacks(jsConnectionTestTimeOut);

		//Remove any messages to the error handler
		errorHandler.removeMessages(ERROR_HANDLE_CONNECTIVITY);

		// The web view is destroyed last, after every callback that might use it has been removed.
		if (this.mWebView != null) {
			//If activity is destroyed, then the webview shouldn't be in use.  Force Clean Up.
			mWebView.removeAllViews();
			mWebView.destroy();
		}
	}

	/**
	 * Perform checks on webview to emulate a natural back button on Android
	 * @param keyCode Key that was pressed - Back in this case
	 * @param event Key event
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retValue = true;

		// allow back button press for webview or activity   
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {

			if (IControlApp.doLog) Log.d(IControlApp.LOG_TAG, "Back button pressed in IControlApp.");

			// clear cached history of the app--so that back will not be enabled when one signs out.
			mWebView.clearHistory();

			// The order matters. A full-screen custom view is closed first, then the web app may
			// handle Back, then a running video download is stopped. Only after those does the
			// double-press exit check apply.
			if (mWebView.inCustomView()) {
				mWebView.hideCustomView();
			} else {
				if (webAppHandleBackButton) {
					if (IControlApp.doLog) Log.i(LOG_TAG, "Back button handling going to web application.");
					// The JS call timer is cancelled right away, so the web app is never penalised
					// with a timeout for not answering backButtonPressed.
					loadWebViewURLJS("javascript:backButtonPressed()", null);
					cancelJsCallTimer();
				} else if (mWebView.isVideoDownloadStarted()) {
					mWebView.stopVideoDownloading();
					// Stopping a download hands Back control back to the web app for the next
					// press.
					enableWebAppBackButtonControl();
				} else {
					long currentTime = System.currentTimeMillis();
					// With double-back-to-exit on, this is a first press, or the previous press is
					// older than the configured timeout. Show the confirmation and wait for a second
					// press within that window. With it off, one press leaves.
					if (doubleBackToExit && lastBackPressTime < currentTime - this.doubleBackToExitTimeout) {
						toast = Toast.makeText(IControlApp.this, R.string.STR_ALERT_TOAST_CONFIRMEXIT, doubleBackToExitTimeout);
						toast.show();
						lastBackPressTime = currentTime;
						return true;
					}
					// The second press came in time. Remove the hint toast before leaving so it
					// does not outlive the activity.
					if (null != toast) {
						toast.cancel();
					}
					// send result code before leaving
					setResult(2);
					super.onBackPressed();
				}
			}

		} else {
			retValue = super.onKeyDown(keyCode, event);
		}
		return retValue;
	}

	/**
	 * Callback when menu option selected
	 * @param item menu item selected
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean menuAction = false;
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Selected menu item id: " + item.getItemId());
			final AlertDialog.Builder alert = new AlertDialog.Builder(this);

			// if one of the servers selected do required actions
			if (serverMap.containsKey(item.getItemId())) {
				// one of the server items selected
				serverMenuOpen = false;
				serverMenuShown = false;
				// The URL is read through the resource id mapped to the chosen menu item.
				String venueSelected = getString(serverMap.get(item.getItemId()));

				if (venueSelected != appURL) {
					persistAppURL(venueSelected, item.getItemId());
					// load the URL into the browser 
					loadWebViewURL(this.getString(R.string.STR_URL_LOADING_DEFAULT));
				}
				menuAction = true;
			} else { // perform action required
				switch (item.getItemId()) {   
				case R.id.menu_servers_custom: {
					// setup to ask the user for a server URL

					alert.setTitle(getString(R.string.STR_SERVER_URL));
					alert.setMessage(getString(R.string.STR_SERVER_URL_INSTRUCTIONS));

					// get last custom server URL
					String lastCustomServerURL = getPreference(PREF_CUSTOMAPPURL, appURL);
					String currentCustomServerURL = "";
					if (null == lastCustomServerURL || "".equals(lastCustomServerURL.trim())) {
						currentCustomServerURL = CONST_HTTPS;
					} else { // remove parameter to turn off WKUI
						// The WKUI flag is first normalised to lower case, then removed whether it
						// was joined by "&" or by "?". The user therefore edits the URL without
						// it, and setAppURL adds it back. A "?" it opened stays for the parameters after it.
						currentCustomServerURL = lastCustomServerURL.replaceAll("__icWKUI__=YES", "__icwkui__=yes");
						currentCustomServerURL = currentCustomServerURL.replaceAll("&__icwkui__=yes", "");
						currentCustomServerURL = currentCustomServerURL.replaceAll("\\?__icwkui__=yes&", "?");
						currentCustomServerURL = currentCustomServerURL.replaceAll("\\?__icwkui__=yes", "");
					}

					// Set an EditText view to get user input 
					final EditText input = new EditText(this);
					input.setText(currentCustomServerURL);

					alert.setView(input);
					alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							serverMenuOpen = false;
							serverMenuShown = false;

							// Surrounding spaces are trimmed, and an empty entry saves nothing.
							String venue = input.getText().toString().trim();
							if (venue.length() > 0 && venue != appURL) {

								// save to preferences
								persistAppURL(venue, R.id.menu_servers_custom);
								persistCustomAppURL(venue);
								// load URL into the browser
								loadWebViewURL(IControlApp.this.getString(R.string.STR_URL_LOADING_DEFAULT));
							}
						}
					});

					alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							serverMenuOpen = false;
							serverMenuShown = false;
						}
					});

					alert.show();

					menuAction = true;
					break;

				}
				case R.id.menu_reporterror:
				case R.id.menu_reporterror_presignin:
					reportError();
					menuAction = true;
					break;
				case R.id.menu_refresh:
				case R.id.menu_refresh_presignin:
					try {
						//Start progress bar
						showProgressBar(getString(R.string.STR_URL_LOADING_DEFAULT));

						//Retry currently loaded url.
						retryLoadUrl();
						menuAction = true;
					} catch (Exception e) {
						//Stop progress bar
						cancelProgressBarTimer();
						menuAction = false;
					}
					break;
				case R.id.menu_resetsettings:
					//Stop view of web content and clear it
					cancelAllTimers();
					mWebView.showBlankScreen();
					mWebView.stopLoading();
					//Remove cached values and fields
					resetSettings();
					//Restart the app
					restartOnFinish = true;
					finish();
					menuAction = true;
					break;
				case R.id.menu_signout:
					// tell server to sign out and then update ourselves...
					signout(true);
					menuAction = true;
					break;
				}
			}

		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in menu selection processing (onOptionsItemSelected): " + ex.getMessage(), ex);
			handleNonBlockingError(this.getString(R.string.STR_ERROR_HANDLE_MENU_SELECTION));
		}

		return menuAction;
	}

	@Override
	public void onOptionsMenuClosed(Menu menu) {
		// reset flag for serverMenu being open
		serverMenuOpen = false;
		serverMenuShown = false;
		super.onOptionsMenuClosed(menu);
	}

	@Override
	public void onPause() {
		if (IControlApp.doLog) Log.d(LOG_TAG, "onPause()");

		// Cookies are pushed to storage before the web view timers pause, so a process killed in
		// the background keeps its session.
		try {
			// synchronize cookies
			CookieSyncManager.getInstance().sync();
		} catch (Exception ex) {
			Log.e(LOG_TAG, "On CookeSyncManager->sync:", ex);
		}

		// pause all webview activity
		mWebView.pauseTimers();

		// clear timers
		cancelAllTimers();

		//Mark last time in pause
		lastPauseTime = System.currentTimeMillis();

		super.onPause();
	}

	/**
	 * Reload progress bar message hitting resume
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		icDialog progressDialog = (icDialog) dialog;
		progressDialog.setOwnerActivity(IControlApp.this);
		progressDialog.setMessage(currentProgressMessage);
		// The prepared dialog is recorded so dismissProgressBar and onPrepareOptionsMenu can see
		// that it is showing.
		mDialog = progressDialog;
	}

	/**
	 * Called when menu options are about to be displayed
	 * @param menu Menu object
	 */
	@SuppressWarnings("deprecation")
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Prepare Options Menu start");
			//Check for pre-signin or sign-in menu (pre-signin menu is used for universal pages)
			if (mWebView.showPreSigninMenu()) {
				menu.setGroupVisible(R.id.menu_group_presignin, true);
				menu.setGroupVisible(R.id.menu_group_signedin, false);

				//Server menu
				MenuItem servers = menu.getItem(0);
				// Switching server is disabled while a page load's progress dialog is showing.
				if (mDialog != null && mDialog.isShowing()) {
					servers.setEnabled(false);
				} else {
					servers.setEnabled(true);
				}
				boolean serverIsChecked = false;
				// Check the selected server in the menu, from the preference or the default
				int dropDownItemId = getPreference(PREF_SERVERLISTITEMID, -1);
				if (dropDownItemId != -1) {
					if (IControlApp.doLog) Log.i(LOG_TAG, "Checking item via preference: " + dropDownItemId);
					servers.getSubMenu().findItem(dropDownItemId).setChecked(true);
					serverIsChecked = true;
				} else { // new install?
					if (IControlApp.doLog) Log.i(LOG_TAG, "Checking item via default value");
					try {
						String appName = getString(R.string.STR_DEFAULT_MENU_SERVER_VALUE);
						if (appName.length() > 0) {
							int resourceAddress = getResources().getIdentifier("string/" + appName, "values", getPackageName());
							// we want to map from the value back to the menu id, so look for a match
							for (Map.Entry<Integer, Integer> entry : serverMap.entrySet()) {
								if (entry.getValue().equals(resourceAddress)) {
									if (IControlApp.doLog) Log.i(LOG_TAG, "Found matching key for value, selecting the menu item");
									int key = entry.getKey();
									MenuItem item = servers.getSubMenu().findItem(key);
									if (null != item) {
										item.setChecked(true);
										serverIsChecked = true;
									}
									break;
								}
							}
						}
					} catch (Exception ex) {
						// eat the exception know we looked and didn't find one
					}
				}

				// These positions depend on the order of items in main_menu: 1 is reset settings
				// (held in refreshPresignin), 2 is the pre-sign-in refresh (held in refresh) and 3 is
				// report error.
				MenuItem refresh = menu.getItem(2);
				MenuItem refreshPresignin = menu.getItem(1);
				MenuItem reportError = menu.getItem(3);

				// Refresh is offered only when a server is checked and the window has focus.
				if (serverIsChecked && mActivityHasFocus) {
					refresh.setEnabled(true);
				} else {
					refresh.setEnabled(false);
				}
				if (mActivityHasFocus) {
					refreshPresignin.setEnabled(true);
				} else {
					refreshPresignin.setEnabled(false);
				}

				//Report Error button for presignin menu
				if (IControlApp.doLog) {
					reportError.setVisible(true);
					reportError.setEnabled(true);
				} else {
					reportError.setVisible(false);
					reportError.setEnabled(false);
				}

			} else {
				menu.setGroupVisible(R.id.menu_group_presignin, false);
				menu.setGroupVisible(R.id.menu_group_signedin, true);

				MenuItem refresh = menu.findItem(R.id.menu_refresh);
				MenuItem signout = menu.findItem(R.id.menu_signout);
				MenuItem reportError = menu.findItem(R.id.menu_reporterror);

				if (mActivityHasFocus) {
					refresh.setEnabled(true);
					signout.setEnabled(true);
				} else {
					refresh.setEnabled(false);
					signout.setEnabled(false);
				}

				if (doLog) {
					reportError.setVisible(true);
					reportError.setEnabled(true);
				} else {
					reportError.setVisible(false);
					reportError.setEnabled(false);
				}
			}

		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in menu setup process (onPrepareOptionsMenu): " + ex.getMessage(), ex);
			handleNonBlockingError(this.getString(R.string.STR_ERROR_HANDLE_MENU_CREATION));
		}

		return true;
	}

	/**
	 * Restore the URL saved by the system so that the app can be put back
	 * in the same state.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (null != savedInstanceState) {
			lastLoadedURL = savedInstanceState.getString("lastLoadedURL");
		}

		if (IControlApp.doLog) Log.d(LOG_TAG, "onRestoreInstanceState last loaded url :" + lastLoadedURL);

	}

	@Override
	public void onResume() {
		if (IControlApp.doLog) Log.d(LOG_TAG, "onResume()");

		//Set the thread's locale if previously changed.  Allows Settings language to be maintained.
		try {
			String strPrefLang = getPreference(PREF_LOCALE, "");
			String strPrefCountryCode = getPreference(PREF_COUNTRYCODE, "");
			if (!"".equals(strPrefLang)) {
				Locale objLocale;
				// An empty saved country gives a language-only locale.
				if ("".equals(strPrefCountryCode)) {
					objLocale = new Locale(strPrefLang);
				} else {
					objLocale = new Locale(strPrefLang, strPrefCountryCode);
				}
				Locale.setDefault(objLocale);
				Configuration appConfig = new Configuration();
				appConfig.locale = objLocale;
				getBaseContext().getResources().updateConfiguration(appConfig, null);
			}
		} catch (Exception e) {
		}

		try {
			// start cookies syncing
			CookieSyncManager.getInstance().startSync();
		} catch (Exception ex) {
			Log.e(LOG_TAG, "On Resume CookeSyncManager->sync:", ex);
		}

		mWebView.resumeTimers();

		// Check if this was beause you returned from playing video
		if (playingVideoClip) {

			playingVideoClip = false;
		} else {
			// A short pause while the summary page is showing only tests the connection. Any other
			// case reloads, either the URL saved by the system or the app URL.
			if (mWebView.isSummaryShown() && !needToRefreshPage()) { 
				// already at the summary, do connection test
				if (IControlApp.doLog) Log.d(LOG_TAG, "Summary was already shown... & Does not need to refresh page.");
				loadWebViewURLJSConnectionTest();
			} else {

				// inititalize app url - return value will indicate if a load is needed.
				// If a server URL is not set, this opens a server menu prompt and prevents the load until the user resumes the app.
				if (initializeAppURL()) {
					// need to resume properly since system destroyed the app earlier
					if (null != lastLoadedURL) {
						if (IControlApp.doLog) Log.d(LOG_TAG, "Time to resume properly for previous instance destroyed by " + "system " + lastLoadedURL);

						/*
						 *  Replace the locale in the last loaded URL with the
						 *  language code of the current locale.
						 */
						String prefLanguage = getResources().getConfiguration().locale.getLanguage();

						// The restored URL takes the current language so a language
						// change made while the app was away is honoured.
						lastLoadedURL = lastLoadedURL.replaceFirst("locale\\=[a-z]{2}", "locale\\="+prefLanguage); 

						loadWebViewURL(lastLoadedURL, this.getString(R.string.STR_URL_LOADING_DEFAULT));
						// The saved URL is used once. Later resumes load the app URL.
						lastLoadedURL=null;
					} else {
						if (IControlApp.doLog) Log.d(LOG_TAG, "Last Loaded URL was null.");
						loadWebViewURL(this.getString(R.string.STR_URL_LOADING_DEFAULT));
					}
				}

			}
		}
		super.onResume();
	}

	@Override
	public String onRetainNonConfigurationInstance() {
		if (IControlApp.doLog) Log.d(LOG_TAG, "onRetainNonConfigurationInstance : " + ((mWebView != null ? mWebView.getUrl(): null)));
		return (mWebView != null ? mWebView.getUrl() : null);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		if (IControlApp.doLog) Log.d(LOG_TAG, "onSaveInstanceState current url: " + mWebView.getUrl());
		// The current URL is saved so a process killed by the system can reload the same page in
		// onResume.
		outState.putString("lastLoadedURL", mWebView.getUrl());
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onStop() {

		if (IControlApp.doLog) Log.d(LOG_TAG, "Start activity onStop() ");
		try {
			CookieSyncManager.getInstance().stopSync();
		} catch (Exception ex) {
			Log.e(LOG_TAG, "On CookeSyncManager->stopSync:", ex);
		}

		setResult(2);

		super.onStop();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		mActivityHasFocus = hasFocus;
		super.onWindowFocusChanged(hasFocus);

		if (IControlApp.doLog) Log.d(LOG_TAG, "Does this Activity has focus : " + hasFocus);

		// 0 is also the result when the flag was never written, as on a fresh install or after a
		// settings reset.
		int welcomeScreenSeen = 0;
		try {
			welcomeScreenSeen = getPreference(PREF_SEEN_WELCOME_SCREEN, 0);
		} catch (Exception ex) {
			// Eat it, first launch
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in reading preferences (icSplashScreen.onCreate): " + ex.getMessage(), ex);
		}

		//Exit when user cancel changing server
		if (mActivityHasFocus && serverMenuShown && welcomeScreenSeen == 0) {
			serverMenuShown = false;
			finish();
		}
	}

	/**
	 * Report error message to support
	 */
	public void reportError() {
		try {
			// This collects the last 600 log lines with timestamps. Each line ends with "\n\r".
			Process proc = Runtime.getRuntime().exec("logcat -t 600 -v time");
			InputStream errorStream = proc.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(errorStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			StringBuilder sb = new StringBuilder();
			String line;
			// The reader and the process are let go on every path, a read error too.
			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n\r");
				}
			} finally {
				reader.close();
				proc.destroy();
			}

			//now send email
			this.launchAppSupportMail("", "Error Report", sb.toString());
		} catch (IOException e) {            
			handleNonBlockingError(this.getString(R.string.STR_ERROR_HANDLE_MENU_SELECTION));
		}     
	}

	/**
	 * Retry loading of current URL
	 */
	public void retryLoadUrl() {
		if (IControlApp.doLog) Log.i(LOG_TAG, "Retry reload URL:" + mWebView.getUrl() + " network:" + isNetworkAvailable());
		if (isNetworkAvailable()) {
			try {
				String curURL = mWebView.getUrl();
				// A null or empty current URL is not reloaded, and no timer is started.
				if ((curURL != null) && (curURL.length() > 0)) {
					mWebView.reload();
					startLoadURLTimer();
				} else {
					if (IControlApp.doLog) Log.i(LOG_TAG, "Retry reload URL ignored due to null/zero curURL");
				}
			} catch (Exception e) {
				Log.e(LOG_TAG, "Retry reload URL caught " + e, e);
			}
		} else {
			if (!mWebView.retryConnect()) {
				mWebView.resetRetryCount();
				errorHandler.obtainMessage(ERROR_HANDLE_CONNECTIVITY).sendToTarget();
			}

		}
	}

	/**
	 * Set the current application locale
	 * @param prefLanguage Language to change to
	 * @param countryCode Code for the country of the language parameter
	 */
	public void setLocale(String prefLanguage, String countryCode) {
		try {
			// Nothing changes when both language and country match the saved values, so repeated
			// calls cost nothing.
			String existingLanguage = getPreference(PREF_LOCALE, "");
			String existingCountryCode = getPreference(PREF_COUNTRYCODE, "");
			//Check if the new language and country code setting is different from the existing value
			if (!existingLanguage.equals(prefLanguage) || !existingCountryCode.equals(countryCode)) {
				Locale objLocale = new Locale(prefLanguage, countryCode);
				Locale.setDefault(objLocale);
				Configuration appConfig = new Configuration();
				appConfig.locale = objLocale;
				getBaseContext().getResources().updateConfiguration(appConfig, null);

				//Save the selected language and country code to the preferences
				savePreference(PREF_LOCALE, prefLanguage);
				savePreference(PREF_COUNTRYCODE, countryCode);

				//Invalidate the options menu - only done for Honeycomb + devices
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					invalidateOptionsMenu();
				}
			}
		} catch (Exception e) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception occurred while setting locale", e);
		}
	}

	/**
	 * Display a blank/white screen - for web page transition
	 */
	public void showBlankScreen() {
		mWebView.showBlankScreen();
	}

	/**
	 * This method shows a progress bar on the activity.
	 * 
	 * @param message
	 *            The message to be displayed in the progress Bar.
	 */
	public void showProgressBar(String message) {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "showProgressBar start ");

			// The message is stored before posting, because onPrepareDialog reads it on the UI
			// thread when the dialog appears.
			currentProgressMessage = message;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Dialog id 0 is the only one used. onCreateDialog builds it once, and
					// onPrepareDialog refreshes its message on every show.
					showDialog(0);
				}
			});
		} catch (Exception ex) {
			Log.e(LOG_TAG, "Exception in showProgressBar: " + ex.getMessage());
		}
	}

	/**
	 * This method shows a progress bar on the activity.
	 *
	 * @param message
	 *            The message to be displayed in the progress Bar.
	 */
	public void showProgressBarWithTimeout(String message) {
		showProgressBar(message);
		startProgressBarTimer();
	}

	/**
	 * Signout the current user session
	 * @param alert
	 */
	public void signout(boolean alert) {
		// This relies on baseURL ending in "/", which setAppURL ensures on success. If setAppURL
		// has never run, baseURL is null and the URL begins with "null".
		String signUrl = this.baseURL + "access/signout.jsp?__icWKUI__=YES";

		// "link=t" marks a sign-out the user asked for. "e=ns" is sent otherwise.
		if (alert) {
			signUrl += "&link=t";
		} else {
			signUrl += "&e=ns";
		}

		if (IControlApp.doLog) Log.i(LOG_TAG, "Signout, sending to: " + signUrl);
		loadWebViewURL(signUrl, this.getString(R.string.STR_URL_SIGNING_OUT));
	}

	/**
	 * Start JS call timer. Sets a timer which if is not explicitly cancelled
	 * via a call to cancelJsCall timer will expire. When this occurs a timeout
	 * has expired and an error dialog is displayed.
	 */
	public void startJsCallTimer() {
		try {
			cancelJsCallTimer();
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start startJsCallTimer()");
			// All JS and load-URL timers share loadUrlTimeoutHandler. Each start cancels its own
			// pending runnable first, so at most one of each kind is queued. 15 s gives a 15000 ms
			// delay.
			loadUrlTimeoutHandler.postDelayed(jsCallTimeOut, 1000 * this.jsCallTimeoutSeconds);

		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in startJsCallTimer: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Start JS connection call timer. Sets a timer which if is not explicitly cancelled
	 * via a call to cancelJsConnectionTestTimeOut will expire. When this occurs a connection test has timed out
	 * and the web application web view is reloaded.
	 */
	public void startJsConnectionTestTimer() {
		try {
			cancelJsConnectionTestTimer();
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start startJsConnectionTestTimer()");
			// 40 s gives a 40000 ms delay.
			loadUrlTimeoutHandler.postDelayed(jsConnectionTestTimeOut, 1000 * this.jsConnectionTestTimeoutSeconds);

		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in startJsConnectionTestTimer: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Start the live video player
	 * @param streamerURL URL to start streaming from
	 * @param port Camera port
	 * @param user Login username
	 * @param password Login password
	 * @param captureVideoURL Request that records a video clip
	 * @param capturePictureURL Request that takes a picture
	 * @param cameraName Name of the camera
	 * @param server Server address
	 * @param jsonStrings Labels and player settings, as URL-encoded JSON
	 * @param jsInterface Javascript interface
	 */
	public void startLivePlayer(String streamerURL, String port, String user, String password, String captureVideoURL, String capturePictureURL, String cameraName, String server, String jsonStrings, icJsInterface jsInterface) {
		try {
			if (streamerURL.startsWith("http")) {
				//Start of mjpeg stream
				MjpegActivity.startMJPEGVideoPlayer(getApplicationContext(), streamerURL, port, user, password, captureVideoURL, capturePictureURL, cameraName, server, jsonStrings, jsInterface, this.mWebView);
			} else {
				//Start Live Video
				icVideoPlayerActivityLive.startLiveVideoPlayer(getApplicationContext(), streamerURL, port, user, password, captureVideoURL, capturePictureURL, cameraName, server, jsonStrings, jsInterface, this.mWebView);
			}
		} catch (Exception e) {
			if (IControlApp.doLog) {
				Log.v(LOG_TAG, "Error starting live video player.", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Start load URL timer. Sets a timer which if is not explicitly cancelled
	 * via a call to cancelLoadURL will expire. When this occurs a timeout
	 * has expired and the web view is reloaded.
	 */
	public void startLoadURLTimer() {
		try {
			cancelLoadURLTimer();
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start startLoadURLTimer()");
			// 30 s gives a 30000 ms delay.
			loadUrlTimeoutHandler.postDelayed(loadURLTimeOut, 1000 * this.connectionTimeoutSeconds);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in startLoadURLTimer: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Start progress bar timer. Sets a timer which if is not explicitly cancelled
	 * will expire. When this occurs they end the progress bar
	 * and re-enable users to refresh the page.
	 */
	public void startProgressBarTimer() {
		try {
			cancelProgressBarTimer();
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start startProgressBarTimer()");
			// 60 s gives a 60000 ms delay on the separate progress-bar handler.
			progressBarTimeoutHandler.postDelayed(progressBarTimeOut, 1000 * this.progressBarTimeoutSeconds);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in startProgressBarTimer: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Callback that will stop the timer when a connection test returns success.
	 */
	public void webAppConnectionTestOk() {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start webAppConnectionTestOk");
			cancelJsConnectionTestTimer();
			// The success handling is posted instead of run inline, because these callbacks come
			// from the JavaScript bridge rather than the UI thread's handler.
			loadUrlTimeoutHandler.post(jsConnectionTestOk);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in webAppConnectionTestOk: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Callback that will stop the timer and pass information that the page is loaded
	 * out to the application
	 */
	public void webAppReady() {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start webAppReady");
			cancelJsCallTimer();
			// Only the JS call timer is cancelled. The page-load timer keeps running until
			// something else cancels it.
			loadUrlTimeoutHandler.post(jsAppReady);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in webAppReady: " + ex.getMessage(), ex);
		}
	}

	/**
	 * webAppReconnect - Callback from the javascript after system has been restored
	 */
	public void webAppReconnect() {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start webAppReconnect");
			cancelJsConnectionTestTimer();
			loadUrlTimeoutHandler.post(jsWebAppReconnect);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in webAppReconnect: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Callback from javascript to sign out
	 */
	public void webAppSignout() {
		try {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start webAppSignout");
			// No timer is cancelled here. The posted runnable issues a new sign-out load, which
			// starts its own load timer.
			loadUrlTimeoutHandler.post(jsWebAppSignout);
		} catch (Exception ex) {
			if (IControlApp.doLog) Log.e(LOG_TAG, "Exception in webAppSignout: " + ex.getMessage(), ex);
		}
	}

	/**
	 * After a JS callback communication is successfully received from the web application, 
	 * dismiss the progress bar, launch screen and any error.
	 */
	private Runnable jsAppReady = new Runnable() {
		@Override
		public void run() {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start jsAppReady");
			dismissProgressBar();
			dismissLaunchScreen();
			clearError();

		}
	};

	/**
	 * When a connection test succeeds, dismiss the progress bar, launch screen
	 * and any error, and stop the connection test timer.
	 */
	private Runnable jsConnectionTestOk = new Runnable() {
		@Override
		public void run() {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start jsConnectionTestOk");
			dismissProgressBar();
			dismissLaunchScreen();
			cancelJsConnectionTestTimer();
			clearError();
		}
	};

	/**
	 * When the web app asks to reconnect, stop loading and reload the app URL.
	 */
	private Runnable jsWebAppReconnect = new Runnable() {
		@Override
		public void run() {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start jsWebAppReloading");
			mWebView.stopLoading();
			loadWebViewURL("");
		}
	};

	/**
	 * Application is signing out. Stop loading and sign out.
	 */
	private Runnable jsWebAppSignout = new Runnable() {
		@Override
		public void run() {
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start jsWebAppSignout");
			mWebView.stopLoading();
			signout(true);
		}
	};


	/**
	 * When a timer expires, run this Runnable to handle error of JS call time out.
	 */
	private Runnable jsCallTimeOut = new Runnable() { 
		@Override 
		public void run() { 
			/* 
			 * Log and handle error 
			 */ 
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start js call timeout processing");
			dismissProgressBar();
			dismissLaunchScreen();
			// The message depends on whether any network is up. A connected device is told the
			// server did not answer, and an offline one is told to check its connection.
			if (IControlApp.this.isNetworkAvailable()) {
				IControlApp.this.handleBlockingError(getString(R.string.STR_ERROR_UNABLE_TO_COMMUNICATE_WITH_SERVER));
			} else {
				IControlApp.this.handleBlockingError(getString(R.string.STR_ERROR_UNABLE_TO_CONNECT_TO_INTERNET));
			}
		}
	}; 

	/**
	 * When a timer expires, run this Runnable to handle error of JS connection test timeout
	 * by reloading the app URL.
	 */
	private Runnable jsConnectionTestTimeOut = new Runnable() {
		@Override 
		public void run() { 
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start js connection test timeout processing");
			mWebView.stopLoading();
			// The empty message is not null, so loadWebViewURL swaps in the default loading text
			// and reloads appURL.
			loadWebViewURL("");
		}
	};

	/**
	 * When the load URL timer expires, retry the connection; if no retry is
	 * possible, show a connectivity error and stop loading.
	 */
	private Runnable loadURLTimeOut = new Runnable() {
		@Override
		public void run() { 
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start load url timeout processing");
			// retryConnect returning true means another attempt was started, so the error is shown
			// only once retries are exhausted.
			if (!mWebView.retryConnect()) {
				dismissProgressBar();
				dismissLaunchScreen();
				handleConnectivityError();
				mWebView.stopLoading();
			}

		}
	};
	/**
	 * When the progress bar timer expires, run this Runnable to end the progress bar.
	 */
	private Runnable progressBarTimeOut = new Runnable() {
		@Override
		public void run() {
			/*
			 * Timer expired, end progress bar.
			 */
			if (IControlApp.doLog) Log.i(LOG_TAG, "Start progress bar timeout processing");
			dismissProgressBar();
		}
	};

	/**
	 * Switches the web view to a software layer when it is hardware accelerated
	 */
	public class HardwareAccelerationRunnable implements Runnable {
		@SuppressLint("NewApi")
		@Override
		public void run() {
			// setLayerType is used only from API 14. On older versions the web view keeps its
			// layer.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					if (mWebView.isHardwareAccelerated()) {
						mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
					}
				} catch (Exception error) {
					if (IControlApp.doLog) Log.e(LOG_TAG, "Error when trying to set Layer Type for WebView", error);
				}
			}

		}
	}

	/* Double back to exit properties */
	private boolean doubleBackToExit;
	private int doubleBackToExitTimeout;
}
