/*
 * Plays a live MJPEG camera stream full screen. A static launcher packs URLs, credentials, the
 * camera name and a JSON bundle of UI strings into an Intent, which onCreate unpacks. Each
 * onResume shows a spinner, arms a connection watchdog and runs a DoRead task that opens the HTTP
 * stream off the UI thread and hands it to an MjpegView. MjpegView reports back through
 * DecodedFrames, which clears the spinner and the retry count, and through ErrorCallback, which
 * reconnects via onResume or finishes once retries are spent. A Timer then ends idle or expired
 * sessions, and onPause tears everything down and sets mIsClosing so that late callbacks are
 * ignored.
 */
package com.elnotra.androidmjpeg;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.icontrolweb.R;
import com.elnotra.icontrolweb.icDialog;
import com.elnotra.icontrolweb.icHTML5WebView;
import com.elnotra.icontrolweb.icJsInterface;
import com.elnotra.icontrolweb.icVideoPlayerActivityLive;
import com.normetro.http.util.Base64;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import javax.net.ssl.SSLException;

import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpRequestRetryHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONObject;

public class MjpegActivity extends Activity implements View.OnClickListener, MjpegCallback
{
	/**
	 * Static so the launcher can hand it over without the Intent; it is overwritten on every
	 * launch and shared by all instances, and onClick sends capture requests through it.
	 */
	public static icJsInterface mIcJsInterface ;
	private static final String TAG = "MjpegActivity";
	/**
	 * One budget shared by three retry layers: the DoRead request loop, the HTTP client's retry
	 * handler and the reconnects in ErrorCallback.
	 */
	private static int MAX_HTTP_RETRIES = 3;
	/**
	 * Period in ms of the idle check; a quarter of it, 1250, is passed as the window to
	 * getDataRateBps.
	 */
	private static long IDLE_CHECK_TIMER_PERIOD = 5000;
	private static boolean doLog = false;

	/**
	 * Set by the launcher; when it and mResetIdleTimeoutURL are both non-null, the reset URL is
	 * loaded into it on create and on every click.
	 */
	public static icHTML5WebView mWebView = null;
	private PowerManager.WakeLock wl = null;
	private MjpegView mv;
	private String mURL;
	private String mPassword;
	private String mUser;
	private String mCaptureVideoURL;
	private String mCapturePictureURL;
	private String mCameraName;
	private SurfaceView mImageArea;
	private boolean mIsClosing = false;
	private boolean mPlayBackStarted = false;

	private icDialog mDialog = null;
	private RelativeLayout mUpBar;
	public LinearLayout mMediaButtons;
	private DoRead doRead = null;
	private int mTimeBeforeUpBarHides = 3000;
	/**
	 * Watchdog in ms: if no decoded frame dismisses the spinner within 40000 ms of
	 * showProgressBar, mConnectionErrorRunnable shows a toast and finishes.
	 */
	private int mTimeToStartVideo = 40000;
	/**
	 * Reconnect count checked by ErrorCallback; every decoded frame zeroes it, and a failed DoRead
	 * sets it straight to MAX_HTTP_RETRIES so that the next error finishes.
	 */
	private int numRetries = 0;
	/**
	 * Only after this long without a decoded frame does an HTTP status of 400 or more end the
	 * DoRead loop at once instead of being retried.
	 */
	private long mTimeToAggressiveCameraOfflineCheck = 3600000;     // 1 hour
	/**
	 * Starts at construction time, so the aggressive offline check cannot fire during the first
	 * hour of a session, even when no frame has arrived yet.
	 */
	private long lastValidVideo = System.currentTimeMillis();
	/**
	 * Created in onPostExecute once a stream is attached; cancelled and cleared in onPause.
	 */
	private Timer idleCheckTimer = null;

	// Local Strings which can be replaced by Overriding String
	private String strAlertToastTakePic;
	private String strAlertToastTakeVid;
	private String strErrorCameraOffline;
	private String strWaitingForCamera;
	private String strStartingSecureVideo;
	private String strButtonDone;
	private String strButtonCapture;
	private String strButtonCaptureVideoclip;
	private String strButtonCapturePicture;
	private String strEstablishingConnection;
	private String strConnectingSecurely;
	private String strCannotConnectToCameraPlain;
	private String strBuffering;
	private String strVideoPaused;
	private String strReconnecting;
	/**
	 * Raw URL-encoded JSON from the Intent; overrideStrings decodes it and also reads the session
	 * parameters from it.
	 */
	private String mJsonStrings;

	private TextView textViewCameraName ;


	/**
	 * Filled by overrideStrings from the JSON or a default; loading it into mWebView resets the
	 * web session's idle timer.
	 */
	private String mResetIdleTimeoutURL = null;
	/**
	 * Session length in ms, never below 600000 once overrideStrings has run; added to the current
	 * time to form mSessionExpirTime.
	 */
	private long mMaxSessionDuration ;
	/**
	 * Deadline after which IdleCheckTimerTask finishes; set in onCreate and pushed forward by
	 * clicks when the reset URL is loaded.
	 */
	private long mSessionExpirTime;

	private Handler mHideBarHandler = new Handler();
	/**
	 * Posted by changeUpBarVisibility to hide the top bar again after mTimeBeforeUpBarHides ms.
	 */
	private Runnable mHideBarRunnable = new Runnable()
	{
		public void run()
		{
			mUpBar.setVisibility(View.GONE);
		}
	};
	private Handler mConnectionErrorHandler = new Handler();
	/**
	 * Armed by showProgressBar and removed by dismissProgressBar, so it fires only when no frame
	 * arrived in time.
	 */
	private Runnable mConnectionErrorRunnable = new Runnable()
	{
		public void run()
		{
			if (doLog)
				Log.v(TAG, "mConnectionErrorRunnable Time expired. Considering it a connection error !!!");
			dismissProgressBar();
			Toast.makeText(MjpegActivity.this, strCannotConnectToCameraPlain, Toast.LENGTH_LONG).show();
			finish();
		}
	};

	/**
	 * Only Url and the values put below are passed to the activity; strCameraID and camIdx are not
	 * placed in the Intent.
	 */
	public static void startMJPEGVideoPlayer(Context context, String Url, String strCameraID, String user, String password, String captureVideoURL, String capturePictureURL, String cameraName, String camIdx, String jsonStrings, final icJsInterface jInterface, final icHTML5WebView html5WebView)
	{
		Intent i = new Intent(context, MjpegActivity.class);
		i.putExtra("url", Url);
		i.putExtra("user", user);
		i.putExtra("password", password);
		i.putExtra("captureVideoURL", captureVideoURL);
		i.putExtra("capturePictureURL", capturePictureURL);
		i.putExtra("cameraName", cameraName);
		i.putExtra("jsonStrings", jsonStrings);
		// The statics are assigned before the URL check, so they change even when no activity is
		// started.
		mIcJsInterface = jInterface ;
		mWebView = html5WebView ;


		// NEW_TASK lets startActivity work from a Context that is not an Activity, such as an
		// application context.
		i.setFlags((Intent.FLAG_ACTIVITY_NEW_TASK));
		// A null or empty URL starts nothing and reports nothing.
		if ((Url==null) || (TextUtils.isEmpty(Url)))
		{
			return;
		}

		try
		{
			context.startActivity(i);
		}
		catch (Exception e)
		{
			if (doLog)
			{
				Log.d(TAG, "Wrong parameters on starting video.");
				e.printStackTrace();
			}
		}
	}

	private void releaseWakeLock()
	{
		try
		{
			if (wl != null)
			{
				if (doLog)
					Log.d(TAG, "Release Wake Lock");
				wl.release();
				wl = null;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "Release wake lock caught " + e);
		}
	}

	/**
	 * Each decoded frame refreshes the retry budget and the offline clock; only the first frame
	 * after a start or reconnect, guarded by mPlayBackStarted, dismisses the spinner and with it
	 * the watchdog.
	 */
	public void DecodedFrames(int framesdecoded)
	{
		numRetries = 0;
		lastValidVideo = System.currentTimeMillis();

		if (mPlayBackStarted == false && mIsClosing==false)
		{
			mPlayBackStarted = true;
			try
			{
				if (doLog)
					Log.d(TAG, "DecodedFrames dismissProgressBar()");
				dismissProgressBar();
			}
			catch (Exception e)
			{
				Log.d(TAG, "DecodedFrames caught " + e, e);
			}
		}
	}
	/**
	 * Trace with MAX_HTTP_RETRIES at 3: errors seen at numRetries 0, 1 and 2 each schedule a
	 * reconnect; the fourth finds 3, fails the test and finishes, leaving the counter at 4. Errors
	 * while closing leave the counter unchanged.
	 */
	public void ErrorCallback(String err)
	{
		if (doLog)
			Log.v(TAG, " ErrorCallback err=" + err + " mIsClosing="+mIsClosing+" retries:"+numRetries) ;
		if (mIsClosing)
		{
			if (doLog) Log.d(TAG, "ErrorCallback during closing, ignored. Error="+err);
		} else {
			if (numRetries++ < MAX_HTTP_RETRIES)
			{
				// Retry connection
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(MjpegActivity.this, strConnectingSecurely, Toast.LENGTH_SHORT).show();
						// Reconnecting works by calling onResume directly, which cancels any
						// running DoRead and starts a new one. It must run on the UI thread
						// because it touches views and the dialog. Once the activity is paused, its own
						// onResume restarts the stream instead.
						if (!mIsClosing)
							onResume();
					}
				});
				if (doLog)
					Log.d(TAG, "ErrorCallback onResume(). retries:"+(numRetries -1));
			} else {
				// Exhausted retries
				if (doLog)
					Log.d(TAG, "ErrorCallback Exhausted reconnect attempt, exiting");
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						Toast.makeText(MjpegActivity.this, strCannotConnectToCameraPlain, Toast.LENGTH_SHORT).show();
					}
				});
				// finish runs on the calling thread right away, while the toast is posted to the
				// UI thread.
				finish();
			}
		}
	}

	/**
	 * The back, capture, picture and video buttons have their own cases; the main layout and the
	 * MjpegView fall to the default, which hides the media buttons if they are shown and otherwise
	 * toggles the top bar.
	 */
	@Override
	public void onClick(View v)
	{
		if (doLog)
			Log.d(TAG, "onClick id=" + v.getId());
		try
		{
			switch (v.getId())
			{
				case R.id.buttonBack:
					finish();
					break;
				case R.id.buttonCapture:
					changeMediaButtonsVisibility();
				break;

				case R.id.buttonTakePicture:
					if (doLog)
						Log.d(TAG, "TakePicture url="+mCapturePictureURL);
					changeMediaButtonsVisibility();
					Toast.makeText(MjpegActivity.this, strAlertToastTakePic, Toast.LENGTH_LONG).show();
					// A null mIcJsInterface here throws into the catch below, after the toast has
					// already appeared.
					mIcJsInterface.ajaxServletRequest(mCapturePictureURL);
					break;

				case R.id.buttonTakeVideo:
					if (doLog)
						Log.d(TAG, "TakeVideo url="+mCaptureVideoURL);
					changeMediaButtonsVisibility();
					Toast.makeText(MjpegActivity.this, strAlertToastTakeVid, Toast.LENGTH_LONG).show();
					mIcJsInterface.ajaxServletRequest(mCaptureVideoURL);
					break;
				default:
					if (mMediaButtons.isShown())
					{
						mMediaButtons.setVisibility(View.GONE);
					}
					else
					{
						changeUpBarVisibility();
					}
					break;
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "onClick caught " + e, e);
		}
		// Any click, even one whose handling threw, counts as user activity: the web view's idle
		// timer is reset and the session deadline moves forward.
		if(mWebView != null && mResetIdleTimeoutURL != null)
		{
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					try
					{
						mWebView.loadUrl(mResetIdleTimeoutURL);
					}
					catch (Exception e)
					{
						Log.d(TAG, "runningmWebView caught " + e);
					}
				}
			});
			// For example, with a duration of 600000 ms, a click at time T sets the deadline to T
			// + 600000.
			mSessionExpirTime = System.currentTimeMillis() + mMaxSessionDuration;
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ApplicationInfo appInfo = getApplicationInfo();
		doLog = (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ;
		doLog = true;
		if (doLog)
			Log.d(TAG, "onCreate()");

		// Missing extras come back as null; a null URL reaches DoRead unchanged.
		mURL = getIntent().getStringExtra("url");
		mPassword = getIntent().getStringExtra("password");
		mUser = getIntent().getStringExtra("user");
		mCameraName = getIntent().getStringExtra("cameraName");
		mCapturePictureURL = getIntent().getStringExtra("capturePictureURL");
		mCaptureVideoURL = getIntent().getStringExtra("captureVideoURL");
		mJsonStrings = getIntent().getStringExtra("jsonStrings");
		// requestWindowFeature has to be called before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mjpeg_player_live);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		mImageArea = null;
		mUpBar = (RelativeLayout) findViewById(R.id.upbar);
		textViewCameraName = (TextView) findViewById(R.id.textViewCameraName);
		try
		{
			// The camera name arrives URL-encoded; a null or malformed name throws here, and the
			// raw value is shown instead.
			textViewCameraName.setText(URLDecoder.decode(mCameraName, "UTF-8"));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			textViewCameraName.setText(mCameraName);
		}

		// Set up button click handlers
		mMediaButtons = (LinearLayout) findViewById(R.id.mediabuttons);
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.main);
		Button b1 = (Button) findViewById(R.id.buttonBack);
		Button b2 = (Button) findViewById(R.id.buttonCapture);
		Button b3 = (Button) findViewById(R.id.buttonTakePicture);
		Button b4 = (Button) findViewById(R.id.buttonTakeVideo);
		rl.setOnClickListener(this);
		b1.setOnClickListener(this);
		b2.setOnClickListener(this);
		b3.setOnClickListener(this);
		b4.setOnClickListener(this);

		// Override Strings if any were passed in
		overrideStrings(mJsonStrings);

		// Now update buttons with final strings
		b1.setText(strButtonDone);
		b2.setText(strButtonCapture);
		b3.setText(strButtonCapturePicture);
		b4.setText(strButtonCaptureVideoclip);
		mIsClosing = false;
		doRead = null;
		mPlayBackStarted = false;

		Log.d(TAG, "ResetIdleTimeoutURL="+mResetIdleTimeoutURL+" MaxSessionDuration="+mMaxSessionDuration+" ms");

		// Reset the user idle timeout in the web view
		try
		{
			if(mWebView != null && mResetIdleTimeoutURL != null)
			{
				mWebView.loadUrl(mResetIdleTimeoutURL);
			}
		}
		catch (Exception e)
		{
			Log.e(TAG, "caught " + e);
		}

		// First session deadline, counted from creation; clicks push it forward.
		mSessionExpirTime = System.currentTimeMillis() + mMaxSessionDuration;

	}

	/**
	 * showDialog calls this only when the Activity holds no cached dialog for the id; the instance
	 * is also kept in mDialog. Because it is not cancelable, only dismissProgressBar, called by
	 * the first frame, by onPause or by the watchdog, removes it.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		try
		{
			if (null == mDialog)
			{
				if (doLog)
					Log.v(TAG, "Creating progressbar.");
				icDialog dialog = new icDialog(this);
				dialog.setOwnerActivity(this);
				dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				dialog.setCancelable(false);
				mDialog = dialog;
				return mDialog;
			}
			else
			{
				if (doLog)
					Log.v(TAG, "Progress bar already open/created!");
				return mDialog;
			}
		}
		catch (Exception e)
		{
			if (doLog)
				Log.v(TAG, "Exception in onCreateDialog: " + e.getMessage());
		}

		// Reached only when building the dialog throws; showDialog then receives null.
		return null;
	}

	@Override
	protected void onDestroy()
	{
		if (doLog)
			Log.v(TAG, "onDestroy()");
		super.onDestroy();
	}

	/**
	 * The back key always finishes here instead of going through the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (doLog)
				Log.d(TAG, "onKeyDown() KEYCODE_BACK");
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * mIsClosing is set first, so any ErrorCallback arriving during or after teardown is ignored
	 * instead of calling onResume. The timer is stopped so it cannot finish the activity, the read
	 * task is cancelled with interruption, and mv is cleared so the next onResume builds a fresh
	 * MjpegView.
	 */
	@Override
	public void onPause()
	{
		if (doLog)
			Log.d(TAG, "onPause() isfinishing="+isFinishing());
		super.onPause();
		mIsClosing = true;
		mPlayBackStarted = false;

		if (idleCheckTimer != null)
		{
			idleCheckTimer.cancel();
			idleCheckTimer = null;
		}
		dismissProgressBar();
		if (doRead != null)
		{
			doRead.cancel(true);
			doRead = null;
		}
		if (mv != null)
		{
			mv.stopPlayback();
			mv = null;
		}
		Log.d(TAG, "onPause() finished");
	}

	/**
	 * Runs on every showDialog, including after dismissProgressBar has cleared mDialog while the
	 * Activity still caches the dialog; assigning mDialog again here keeps the next dismiss
	 * working.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		icDialog _PD = (icDialog) dialog;
		_PD.setOwnerActivity(this);
		_PD.setMessage(strStartingSecureVideo);
		mDialog = _PD;
	}

	/**
	 * Also the reconnect path from ErrorCallback. mv is built only when it is null, that is on
	 * first start or after onPause; a reconnect reuses the existing view.
	 */
	@Override
	public void onResume()
	{
		if (doLog)
			Log.d(TAG, "onResume()");
		super.onResume();
		// create new surface view
		if (mv == null)
		{
			mImageArea = (SurfaceView) findViewById(R.id.myimageview);
			mv = new MjpegView(this, this, mImageArea);
			mv.setOnClickListener(this);
		}
		mIsClosing = false;
		mPlayBackStarted = false;
		// The flag was just cleared, so the spinner and watchdog are armed on every resume and
		// every reconnect.
		if (mPlayBackStarted == false)
		{
			showProgressBar();
		}

		// The earlier task is cancelled so that only one read feeds the view; a cancelled task
		// drops its result through its isCancelled checks.
		if (this.doRead != null)
		{
			this.doRead.cancel(true);
		}
		this.doRead = new DoRead();
		// A single URL is passed; doInBackground reads url[0].
		this.doRead.execute(mURL);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		if (doLog)
			Log.d(TAG, "onStop()");
	}

	/**
	 * Each text arrives URL-encoded inside the URL-encoded JSON, and an empty value falls back to
	 * its resource. A null input, bad JSON or any missing key throws into the catch, which resets
	 * every string to its resource, including those already overridden.
	 */
	public void overrideStrings(String jsonStrings)
	{
		if (doLog)
			Log.e(TAG, "Overriding strings.");

		JSONObject jsonObject = null;
		Resources r = getResources();
		try
		{
			jsonObject = new JSONObject(URLDecoder.decode(jsonStrings, "UTF-8"));

			String str = URLDecoder.decode(jsonObject.getString("strAlertToastTakePic"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strAlertToastTakePic = r.getString(R.string.STR_ALERT_TOAST_TAKEPIC);
			else
				strAlertToastTakePic = str;

			str = URLDecoder.decode(jsonObject.getString("strAlertToastTakeVid"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strAlertToastTakeVid = r.getString(R.string.STR_ALERT_TOAST_TAKEVID);
			else
				strAlertToastTakeVid = str;

			str = URLDecoder.decode(jsonObject.getString("strErrorCameraOffline"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strErrorCameraOffline = r.getString(R.string.STR_ERROR_CAMERA_OFFLINE);
			else
				strErrorCameraOffline = str;

			str = URLDecoder.decode(jsonObject.getString("strWaitingForCamera"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strWaitingForCamera = r.getString(R.string.STR_WAITING_FOR_CAMERA);
			else
				strWaitingForCamera = str;

			str = URLDecoder.decode(jsonObject.getString("strStartingSecureVideo"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strStartingSecureVideo = r.getString(R.string.STR_ALERT_START_SECURE_VIDEO);
			else
				strStartingSecureVideo = str;

			// Now strings which get immediately used in the UI
			str = URLDecoder.decode(jsonObject.getString("strButtonDone"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strButtonDone = r.getString(R.string.STR_BUTTON_DONE);
			else
				strButtonDone = str;

			str = URLDecoder.decode(jsonObject.getString("strButtonCaptureVideoclip"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strButtonCaptureVideoclip = r.getString(R.string.STR_BUTTON_CAPTURE_VIDEO_CLIP);
			else
				strButtonCaptureVideoclip = str;

			str = URLDecoder.decode(jsonObject.getString("strButtonCapturePicture"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strButtonCapturePicture = r.getString(R.string.STR_BUTTON_CAPTURE_TAKE_PICTURE);
			else
				strButtonCapturePicture = str;

			str = URLDecoder.decode(jsonObject.getString("strButtonCapture"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strButtonCapture = r.getString(R.string.STR_BUTTON_CAPTURE);
			else
				strButtonCapture = str;

			str = URLDecoder.decode(jsonObject.getString("strEstablishingConnection"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strEstablishingConnection = r.getString(R.string.STR_ESTABLISHING_CONNECTION);
			else
				strEstablishingConnection = str;


			str = URLDecoder.decode(jsonObject.getString("strConnectingSecurely"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strConnectingSecurely = r.getString(R.string.STR_CAMERA_CONNECTING_SECURELY);
			else
				strConnectingSecurely = str;

			str = URLDecoder.decode(jsonObject.getString("strCannotConnectToCameraPlain"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strCannotConnectToCameraPlain = r.getString(R.string.STR_ERROR_CANNOT_CONNECT_TO_CAMERA);
			else
				strCannotConnectToCameraPlain = str;


			str = URLDecoder.decode(jsonObject.getString("strBuffering"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strBuffering = r.getString(R.string.STR_BUFFERING);
			else
				strBuffering = str;

			str = URLDecoder.decode(jsonObject.getString("strVideoPaused"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strVideoPaused = r.getString(R.string.STR_VIDEO_PAUSED);
			else
				strVideoPaused = str;

			str = URLDecoder.decode(jsonObject.getString("strReconnecting"), "UTF-8");
			if ((null == str) || (TextUtils.isEmpty(str)))
				strReconnecting = r.getString(R.string.STR_RECONNECTING);
			else
				strReconnecting = str;

		}
		catch (Exception e)
		{
			// On any exception, just use the local string resources
			strAlertToastTakePic = r.getString(R.string.STR_ALERT_TOAST_TAKEPIC);
			strAlertToastTakeVid = r.getString(R.string.STR_ALERT_TOAST_TAKEVID);
			strErrorCameraOffline = r.getString(R.string.STR_ERROR_CAMERA_OFFLINE);
			strWaitingForCamera = r.getString(R.string.STR_WAITING_FOR_CAMERA);
			strStartingSecureVideo = r.getString(R.string.STR_ALERT_START_SECURE_VIDEO);
			strButtonDone = r.getString(R.string.STR_BUTTON_DONE);
			strButtonCapture = r.getString(R.string.STR_BUTTON_CAPTURE);
			strButtonCaptureVideoclip = r.getString(R.string.STR_BUTTON_CAPTURE_VIDEO_CLIP);
			strButtonCapturePicture = r.getString(R.string.STR_BUTTON_CAPTURE_TAKE_PICTURE);
			strEstablishingConnection = r.getString(R.string.STR_ESTABLISHING_CONNECTION);
			strConnectingSecurely = r.getString(R.string.STR_CAMERA_CONNECTING_SECURELY);
			strCannotConnectToCameraPlain = r.getString(R.string.STR_ERROR_CANNOT_CONNECT_TO_CAMERA);
			strBuffering = r.getString(R.string.STR_BUFFERING);
			strVideoPaused = r.getString(R.string.STR_VIDEO_PAUSED);
			strReconnecting = r.getString(R.string.STR_RECONNECTING);
			if (doLog)
				Log.v(TAG, "Exception on overriding lang strings from JSON. Using the device strings. ");
		}
		// The session values are read in their own try blocks, so they still come from the JSON
		// when only a text key is missing; when parsing failed, jsonObject is null and the
		// defaults apply. The URL is used as given, without URL-decoding.
		try
		{
			// Now override fixed long running session timeout "parameters"
			String str = jsonObject.getString(icVideoPlayerActivityLive.RESET_USER_IDLE_TIMEOUT_URL_PREFNAME);
			if ((null == str) || (TextUtils.isEmpty(str)))
			{
				mResetIdleTimeoutURL = icVideoPlayerActivityLive.DEFAULT_RESET_USER_IDLE_TIMEOUT_URL;
			} else {
				mResetIdleTimeoutURL = str;
			}
		} catch (Exception e) {	mResetIdleTimeoutURL = icVideoPlayerActivityLive.DEFAULT_RESET_USER_IDLE_TIMEOUT_URL;	}

		try
		{
			// Now override fixed long running session timeout "parameters"
			mMaxSessionDuration = Long.parseLong(jsonObject.getString(icVideoPlayerActivityLive.USER_IDLE_TIMEOUT_PREFNAME));
			// For example, "300000" is below 600000 and is replaced by the default; a value that
			// is not a number throws and also yields the default.
			if (mMaxSessionDuration < 600000L) mMaxSessionDuration = icVideoPlayerActivityLive.DEFAULT_USER_IDLE_TIMEOUT_MS;
		} catch (Exception e) {	mMaxSessionDuration = icVideoPlayerActivityLive.DEFAULT_USER_IDLE_TIMEOUT_MS;	}


	}

	/**
	 * Any pending watchdog is removed first, so repeated calls keep just one and restart the 40000
	 * ms wait.
	 */
	public void showProgressBar()
	{
		try
		{
			mConnectionErrorHandler.removeCallbacks(mConnectionErrorRunnable);
			mConnectionErrorHandler.postDelayed(mConnectionErrorRunnable, mTimeToStartVideo);
			showDialog(0);
		}
		catch (Exception e)
		{
			if (doLog)
				Log.e(TAG, "Exception in showProgressBar: " + e.getMessage());
		}
	}
	/**
	 * The watchdog is cancelled only when a dialog is held; with mDialog null, nothing happens.
	 */
	public void dismissProgressBar()
	{
		try
		{
			if (null != mDialog)
			{
				mDialog.dismiss();
				mDialog = null;
				mConnectionErrorHandler.removeCallbacks(mConnectionErrorRunnable);
			}
		}
		catch (Exception e)
		{
			if (doLog)
				Log.e(TAG, "Exception in dismissProgressBar: " + e.getMessage());
			Toast.makeText(MjpegActivity.this, getString(R.string.STR_ERROR_UNABLE_TO_CLEAR_PROGRESS_BAR), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Each show restarts the auto-hide timer, so the bar disappears 3000 ms after the last time it
	 * was shown.
	 */
	public void changeUpBarVisibility()
	{
		if (mUpBar.isShown())
		{
			mUpBar.setVisibility(View.GONE);
		}
		else
		{
			mUpBar.setVisibility(View.VISIBLE);
			mHideBarHandler.removeCallbacks(mHideBarRunnable);
			mHideBarHandler.postDelayed(mHideBarRunnable, mTimeBeforeUpBarHides);
		}
	}
	public void changeMediaButtonsVisibility()
	{
		if (mMediaButtons.isShown())
			mMediaButtons.setVisibility(View.GONE);
		else
			mMediaButtons.setVisibility(View.VISIBLE);
	}

	/**
	 * doInBackground opens the stream and returns an MjpegInputStream, or null on failure;
	 * onPostExecute, on the UI thread, attaches the stream or reports the failure.
	 */
	public class DoRead extends AsyncTask<String, Void, MjpegInputStream>
	{
		protected MjpegInputStream doInBackground(String... url)
		{
			try
			{
				HttpResponse res = null;
				DefaultHttpClient httpclient;
				httpclient = new icHttpsClient(getApplicationContext());

				// Transport exceptions are retried inside execute by this handler, while HTTP
				// statuses are retried by the loop below.
				httpclient.setHttpRequestRetryHandler(new MyHttpRequestRetryHandler(MAX_HTTP_RETRIES));
				int retryCount = 0;
				// At most three GETs, logged with retryCount 1, 2 and 3; cancellation is checked
				// before each one.
				while (!isCancelled() && retryCount++ < MAX_HTTP_RETRIES)
				{
					HttpGet request = new HttpGet(url[0]);

					// Apply basic authentication
					String creds = mUser + ":" + mPassword;
					// Basic auth: the user:password bytes in the platform default charset,
					// Base64-encoded and rebuilt for each attempt.
					request.setHeader("Authorization", "Basic " + Base64.encodeBytes(creds.getBytes()));
					if (doLog)
						Log.d(TAG, "Connecting to " + url[0] + " retryCount=" + retryCount);
					res = httpclient.execute(request);
					// The task can be cancelled while execute blocks. Returning here keeps a stale
					// response from being handed to a new MjpegView; its connection is closed.
					if (isCancelled())
					{
						httpclient.getConnectionManager().shutdown();
						if (doLog)
							Log.d(TAG, "Thread isCancelled, early return. retryCount=" + retryCount);
						return null;
					}
					else
					{
						if (doLog)
							Log.d(TAG, "Request finished, status = " + res.getStatusLine().getStatusCode() + " retryCount=" + retryCount);
					}
					// A 200 keeps res and leaves the loop. For example, a 503 with the last frame
					// 7200000 ms ago exceeds 3600000 and ends the loop at once, while the same 503
					// ten minutes after a frame is drained and retried.
					if (res.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
					{
						// Success
						break;
					}
					else if (res.getStatusLine().getStatusCode() >= 400 && (System.currentTimeMillis() - lastValidVideo) > mTimeToAggressiveCameraOfflineCheck)
					{
						// Camera Offline or not responding
						Log.e(TAG, "Terminating session due to aggressiveCameraTimeoutCheck and status=" + res.getStatusLine().getStatusCode());
						res = null;
						break;
					}
					else
					{
						Log.d(TAG, "HTTP request returned " + res.getStatusLine().getStatusCode() + " retryCount=" + retryCount);
						// The answer is read out, which frees the client's connection for the next try
						res.getEntity().consumeContent();
						res = null;
					}
				}
				// res is null when every attempt returned a status other than 200 or the offline
				// check fired; setting numRetries to the maximum makes the resulting ErrorCallback
				// finish instead of reconnecting.
				if (res == null)
				{
					numRetries = MAX_HTTP_RETRIES;
					return null;
				}

				// Create input stream
				return new MjpegInputStream(res.getEntity().getContent());
			}
			catch (ClientProtocolException e)
			{
				e.printStackTrace();
				Log.e(TAG, "Request failed-ClientProtocolException " + e);
			}
			catch (IOException e)
			{
				e.printStackTrace();
				Log.e(TAG, "Request failed-IOException " + e);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				Log.e(TAG, "doInBackground caught " + e);
			}


			// Failed starting the video...
			numRetries = MAX_HTTP_RETRIES;
			return null;
		}

		protected void onPostExecute(MjpegInputStream result)
		{
			if (doLog)
				Log.d(TAG, "onPostExecute ");
			// A task cancelled after doInBackground finished must not attach its stream to a view
			// that a newer task or onPause now owns.
			if (isCancelled())
			{
				if (doLog)
					Log.d(TAG, "onPostExecute isCancelled()==true, early return");
				return;
			}
			if ((mv != null) && result != null)
			{
				mv.setSource(result);
				mv.setDisplayMode(4);
				mv.showFps(false);

				// Cancelling the previous timer keeps a single idle check running; the first run
				// comes 5000 ms after the stream is attached, then one every 5000 ms.
				if (null != idleCheckTimer)
					idleCheckTimer.cancel();

				idleCheckTimer = new Timer();
				idleCheckTimer.schedule(new IdleCheckTimerTask(), IDLE_CHECK_TIMER_PERIOD, IDLE_CHECK_TIMER_PERIOD);

			}
			else
			{
				Log.e(TAG, "onPostExecute unable to connect to camera");
				// With numRetries at the maximum, ErrorCallback finishes at once, unless the
				// activity is closing.
				numRetries = MAX_HTTP_RETRIES;
				ErrorCallback("Cannot Connect to Camera\nRetry later");
			}
		}
	}

	/**
	 * Decides whether HttpClient repeats a request after an IOException raised inside execute.
	 */
	public class MyHttpRequestRetryHandler implements HttpRequestRetryHandler
	{
		int maxHttpRetries;

		public MyHttpRequestRetryHandler(int max)
		{
			maxHttpRetries = max;
		}

		public boolean retryRequest(IOException exception, int executionCount, HttpContext context)
		{
			// With a maximum of 3, failures with an executionCount of 1 to 3 may be retried, and a
			// count of 4 stops.
			if (executionCount > maxHttpRetries)
			{
				// Do not retry if over max retry count
				return false;
			}

			// Timeouts, unknown hosts, refused connections and TLS errors fail at once, without
			// retry.
			if (exception instanceof InterruptedIOException)
			{
				// Timeout
				return false;
			}
			if (exception instanceof UnknownHostException)
			{
				// Unknown host
				return false;
			}
			if (exception instanceof ConnectException)
			{
				// Connection refused
				return false;
			}
			if (exception instanceof SSLException)
			{
				// SSL handshake exception
				return false;
			}
			// A request without a body, such as the GET used here, counts as idempotent and is
			// retried; a request that carries an entity is not.
			HttpRequest request = (HttpRequest) context.getAttribute(ExecutionContext.HTTP_REQUEST);
			boolean idempotent = !(request instanceof HttpEntityEnclosingRequest);
			if (idempotent)
			{
				// Retry if the request is considered idempotent
				Log.d(TAG, "Retrying HTTP connection after exception " + exception);
				return true;
			}
			return false;
		}

	}

	/**
	 * Runs on the Timer's own thread, not the UI thread, and reads fields that the UI thread
	 * writes.
	 */
	class IdleCheckTimerTask extends TimerTask
	{
		public void run()
		{
			// Finish on a stale stream or an expired session
			try
			{
				if (mv != null && !mIsClosing && mPlayBackStarted)
				{
					// The window is 5000 / 4 = 1250; a rate of zero while playback is running
					// means no data arrived, and the activity finishes.
					int iDataRate = mv.getDataRateBps(IDLE_CHECK_TIMER_PERIOD / 4);
					if (doLog) Log.d(TAG, "getDataRateBps=" + iDataRate);
					if (iDataRate == 0)
					{
						Log.i(TAG, "Idle detection found stale connection, finishing...");
						finish();
						return;
					}
				}

				// This check runs even before the first frame, so an expired session ends whether
				// or not video is flowing.
				if (!mIsClosing && (System.currentTimeMillis() > mSessionExpirTime))
				{
					if (doLog) Log.i(TAG, "Terminate session due to SessionExpirTime");
					finish();
				}
			}
			catch (Exception e)
			{
				Log.e(TAG, "IdleCheckTimerTask.run caught "+e);
			}
		}
	}

}
