/*
 * Plays a live camera stream and ends the session through an error toast or a switch to an MJPEG
 * player. startLiveVideoPlayer passes connection details as Intent extras and keeps the JS
 * interface and web view in static fields. onCreate reads the extras, builds the bridge parameter
 * map and loads labels and timeouts from the JSON string. Each onResume sizes the SurfaceView,
 * shows a progress dialog with a connection-error deadline and starts a DoConnectApplet task,
 * which creates and starts a BridgeApplet. The bridge reports a local URL through ReadyCallback,
 * which MediaPlayer prepares and plays; reconnects, bridge errors and player errors all lead to
 * abnormalFinish. onPause tears everything down and starts MjpegActivity when a retry was flagged,
 * while mIsClosing tells bridge-thread callbacks to stop late work.
 */
package com.elnotra.icontrolweb;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnotra.androidmjpeg.MjpegActivity;
import com.elnotra.applets.bridgeapplet.BridgeApplet;
import com.elnotra.applets.bridgeapplet.BridgeTransportListener;
import com.elnotra.applets.bridgeapplet.IcSSLSocket;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * The activity itself is the listener for the surface holder, the media player and the view
 * clicks, and it is passed as this to each BridgeApplet it creates.
 */
public class icVideoPlayerActivityLive extends Activity implements View.OnClickListener, SurfaceHolder.Callback,
		BridgeTransportListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnInfoListener, MediaPlayer.OnVideoSizeChangedListener,MediaPlayer.OnErrorListener {
	
	private static String LOG_TAG = "icappVideoLive";
	/**
	 * Gates most log output; onCreate assigns it, and because it is static the value carries over
	 * to later instances.
	 */
	private static boolean doLog = false;

	private String mURL;
	private String mPassword;
	private String mUser;
	private String mPort;
	private String mServer;
	private String mCameraName;
	private String mResetIdleTimeoutURL = null;
	/**
	 * Bridge connection settings, filled once in onCreate and handed to every BridgeApplet built
	 * by DoConnectApplet.
	 */
	private HashMap<String, String> parameters = new HashMap<String, String>();
	private String mCapturePictureURL;
	private String mCaptureVideoURL;
	private icDialog mDialog = null;
    private Timer mDismissDialogTimer;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder mHolder;
	private TextView textViewCameraName;
	private RelativeLayout mUpBar;
	/**
	 * Absolute deadline in epoch ms. StatusCallback finishes the activity once it has passed, and
	 * onCreate and onClick move it to now plus mMaxSessionDuration.
	 */
	private long mSessionExpirTime;
	private long mMaxSessionDuration;
	/**
	 * Set by startLiveVideoPlayer and shared by all instances; the capture buttons send their
	 * requests through it, and the MJPEG fallback receives it.
	 */
	public static icJsInterface mIcJsInterface;
	public static String RESET_USER_IDLE_TIMEOUT_URL_PREFNAME="resetIdleTimeoutURL";
	public static String DEFAULT_RESET_USER_IDLE_TIMEOUT_URL="javascript:scheduler.resetUserInactivityTimer()";
	public static String USER_IDLE_TIMEOUT_PREFNAME="maxUserIdleTimeoutMs";
	public static String MJPEG_URL_PREFNAME="mjpegUrl";
	/**
	 * 1000*60*30 = 1,800,000 ms (30 minutes). overrideStrings also uses it when the configured
	 * timeout is missing, unparsable or below 600,000 ms.
	 */
	public static long DEFAULT_USER_IDLE_TIMEOUT_MS=1000*60*30;
	public static String CLOSE_BUFFERING_DIALOG_DELAY_PREFNAME="strCloseDialogMaxDelay";
	/**
	 * 15,000 ms. It is the initial delay before CheckPlayStartedTimerTask starts polling, used
	 * when the JSON gives no parsable value.
	 */
	public static long DEFAULT_CLOSE_BUFFERING_DIALOG_DELAY_MS=1000*15;
	private long mCloseDialogMaxDelay;

	/**
	 * Static like mIcJsInterface; onCreate and onClick load mResetIdleTimeoutURL into it to reset
	 * the page's inactivity timer.
	 */
	public static icHTML5WebView mWebView = null;

	private String strAlertToastTakePic;
	private String strAlertToastTakeVid;
	private String strWaitingForCamera;
	private String strStartingSecureVideo;
	private String strButtonDone;
	private String strButtonCaptureVideoclip;
	private String strButtonCapture;
	private String strButtonCapturePicture;
	private String strCannotConnectToCameraPlain;
	private String strEstablishingConnection;
	private String strConnectingSecurely;
	private String strErrorCameraOffline;
	private String strBuffering;
	private String strVideoPaused;
	private String strReconnecting;
	/**
	 * Non-null only when the JSON carries a non-empty mjpegUrl; that decides whether
	 * abnormalFinish shows an error or flags the MJPEG retry.
	 */
	private String strMjpegUrl;
	private String mJsonStrings;
	
	private BridgeApplet bridgeApplet;
	/**
	 * The task started by the latest onResume; onPause cancels it without interrupting it, and a
	 * new onResume cancels it with interruption.
	 */
	private DoConnectApplet doConnectApplet;
	
	/**
	 * 3 s: after changeUpBarVisibility shows the top bar, mHideBarRunnable hides it again after
	 * this delay.
	 */
	private long mTimeBeforeUpBarHides = 3*1000;
	/**
	 * 30 s: showProgressBar schedules mConnectionErrorRunnable after this delay; dismissing the
	 * dialog earlier removes it.
	 */
	private long mTimeToStartVideo = 30*1000;
	/**
	 * Set when ReadyCallback hands a URL to the player and cleared in onPause; onResume shows the
	 * progress dialog only while it is false.
	 */
	private boolean mPlayBackStarted = false;
	/**
	 * Set by onPause and onDestroy and cleared by onResume; callbacks from bridge threads read it
	 * to skip playback work and stop the bridge instead.
	 */
	private boolean mIsClosing = false;
	private long lastVideoReconnect = System.currentTimeMillis();
	/**
	 * Updated in onPrepared; ReconnectCallback compares it with the reconnect time. It starts at
	 * construction time, so a reconnect within 30 s of creation counts as quick even before any
	 * onPrepared.
	 */
	private long lastVideoPrepared = System.currentTimeMillis();
	private long lastVideoPaused = System.currentTimeMillis();
	/**
	 * A reconnect less than 30,000 ms after the last onPrepared counts as a failed video attempt.
	 */
	private long MIN_VIDEO_TIME = 30*1000;
	/**
	 * 20 minutes: onResume finishes the activity when the last pause is older than this.
	 */
	private long MAX_TIME_TO_RESUME_VIDEO = 1000*60*20;
	/**
	 * With a limit of 1, the first quick reconnect raises videoFailCounter from 0 to 1 and ends
	 * the session with abnormalFinish(true).
	 */
	private int MAX_RECONNECT_FAIL=1;
	private int videoFailCounter=0;
	/**
	 * True between surface creation or change and surface destruction or pause; ReadyCallback ends
	 * the session when it is false.
	 */
	private boolean mSurfaceCreated = false;
	/**
	 * Set by abnormalFinish and read by onPause, which runs after the finish() call and then
	 * launches MjpegActivity with strMjpegUrl.
	 */
	private boolean mRetryWithMJPEG = false;
	public LinearLayout mMediaButtons;

	/**
	 * Static defaults of 320x240, which calculateVideoSizes overwrites before any surface is
	 * sized.
	 */
	private static int videoSizeWidth = 320;
	private static int videoSizeHeight = 240;

	/**
	 * Sends the connection details as extras but stores the JS interface and web view in static
	 * fields, so they are replaced even when no activity starts. FLAG_ACTIVITY_NEW_TASK lets a
	 * context that is not an Activity start it.
	 */
	@SuppressWarnings("deprecation")
	public static void startLiveVideoPlayer(Context context, String apCameraURL, String apPort, String apUser, String apPassword, String captureVideoURL, String capturePictureURL, String cameraName, String server,String jsonStrings,icJsInterface jsInterface,icHTML5WebView wv) {

		Intent intent = new Intent(context, icVideoPlayerActivityLive.class);
		intent.putExtra("url",apCameraURL);
		intent.putExtra("port",apPort);
		intent.putExtra("user",apUser);
		intent.putExtra("password",apPassword);
		intent.putExtra("captureVideoURL", captureVideoURL);
		intent.putExtra("capturePictureURL",capturePictureURL);
		intent.putExtra("cameraName",cameraName);
		intent.putExtra("server",server);
		intent.putExtra("jsonStrings", jsonStrings);

		mIcJsInterface  = jsInterface;
		mWebView = wv;

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// A null or empty camera URL returns before startActivity, but the static fields above are
		// already overwritten.
		if (null == apCameraURL || TextUtils.isEmpty(apCameraURL)) {
			return;
		}

		// Failures of startActivity are swallowed and are logged only when doLog is set.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			if (doLog) {
				Log.v(LOG_TAG, "Wrong parameters on starting video.", e);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Back finishes the player directly and consumes the key; onPause then does the teardown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) { 
			if (doLog) {
				Log.d(LOG_TAG, "onKeyDown() KEYCODE_BACK");
			}
			finish();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		} 
	}

	/**
	 * Fixes the surface buffer to the computed video size so the stream is not scaled to the
	 * view's own size, and counts as the surface being ready.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (doLog) {
			Log.d(LOG_TAG, "surfaceChanged()");
		}
		mSurfaceCreated = true;
		calculateVideoSizes();
		holder.setFixedSize(videoSizeWidth, videoSizeHeight);
	}

	/**
	 * Attaches the existing player to the holder saved in onResume, which the callback parameter
	 * shares here.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (doLog) {
			Log.d(LOG_TAG, "surfaceCreated()");
		}
		try {
			mSurfaceCreated = true;
			if ( null != mMediaPlayer ) {
				mMediaPlayer.setDisplay(mHolder);
			}
		} catch( Exception e) {
			if (doLog) {
				Log.e(LOG_TAG, "Exception on loading video:", e);
			}
		}
	}

	/**
	 * Clearing the flag makes a later ReadyCallback end the session rather than play into a
	 * missing surface.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (doLog) {
			Log.d(LOG_TAG, "surfaceDestroyed()");
		}
		mSurfaceCreated = false;		
	}

	/**
	 * Chooses the surface size from the screen size in pixels. For example, a 1280x720 screen
	 * gives 741x570, and 800x480 gives 640x480 because a height of 480 is not above 600. A
	 * 480-wide screen gives 480 by (int)(480/1.33) = 360; both branches for widths up to 640 use
	 * the same formula.
	 */
	private void calculateVideoSizes() {
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		float screenHeight = metrics.heightPixels;
		float screenWidth = metrics.widthPixels;
		if (screenWidth > 320) {
			if (screenWidth > 640) {
				if (screenWidth > 1000 && screenHeight > 600) {
					videoSizeWidth   = 741;	
					videoSizeHeight  = 570;						
				} else {
					videoSizeWidth   = 640;	
					videoSizeHeight  = 480;						
				}
			} else {
				videoSizeWidth   = (int) screenWidth;	
				videoSizeHeight  = (int) (videoSizeWidth/1.33);				
			}
		} else {
			videoSizeWidth   = (int) screenWidth;	
			videoSizeHeight  = (int) (videoSizeWidth/1.33);				
		}
	}


	/**
	 * The player is set to null so the surface and reconnect callbacks see that it has been
	 * released. stop() throws while the player is idle or preparing; reset and release still run.
	 */
	private void releaseMediaPlayer() {
		if (mMediaPlayer != null) {
			try {
				mMediaPlayer.stop();
			} catch (IllegalStateException e) {
			}
			mMediaPlayer.reset();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
	}	

	/**
	 * The status text is only logged; each call acts as a clock tick that ends the session once
	 * mSessionExpirTime has passed.
	 */
	@Override
	public void StatusCallback(String status) {
		if (doLog) {
			Log.v(LOG_TAG, "StatusCallback called "+status );
		}
		if (!mIsClosing && System.currentTimeMillis()>mSessionExpirTime) {
			if (doLog) {
				Log.i(LOG_TAG, "Terminate session due to SessionExpirTime");
			}
			finish();
		}
	}

	@Override
	public void ReadyCallback(final String listenURL) {
		if (doLog) {
			Log.v(LOG_TAG, "READY CALLBACK "+listenURL );
		}
		// With no surface, the stream has nowhere to render, so the session ends through the error
		// path, on the UI thread: abnormalFinish's Toast needs a Looper, which this thread lacks.
		if ( (!mSurfaceCreated && !mIsClosing) || null==mHolder) {
			if (doLog) {
				Log.v(LOG_TAG, "READY CALLBACK early return since !mSurfaceCreated");
			}
			runOnUiThread(new Runnable() {
				public void run() {
					abnormalFinish(false);
				}
			});
		} else if (mIsClosing || null==bridgeApplet) {
			if (doLog) {
				Log.v(LOG_TAG, "READY CALLBACK early return since isClosing");
			}
			if (null!=bridgeApplet) {
				new Thread() {
					public void run() {
						// Read again inside the thread because onDestroy may set the field to null
						// after the thread was started.
						if (null!=bridgeApplet) {
							if (doLog) {
								Log.d(LOG_TAG, "ReadyCallback().run.bridgeApplet.stop()");
							}
							bridgeApplet.stop();
						}
					}
				}.start();	
			}
		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The close state is checked again because onPause may have run between
					// posting this and running it.
					if (mIsClosing) {
						if (doLog) {
							Log.v(LOG_TAG, "READY CALLBACK already in close mode, return after stop()");
						}
						if (null!=bridgeApplet) {
							bridgeApplet.stop();
						}
						return;
					}
					// Marked before the data source is set, so a later onResume in this instance
					// does not show the progress dialog again.
					mPlayBackStarted=true;
					try {
						if ( mMediaPlayer != null && null!=listenURL && !TextUtils.isEmpty(listenURL) ) {
							try {
								if (null != mDialog ) {
									mDialog.setMessage(strBuffering);
								}
							} catch(Exception e) {
								Log.e(LOG_TAG,"Exception on ReadyCallback updateUI:"+e,e);
							}
							// setDataSource throws IllegalStateException unless the player is
							// idle, so on failure a reset returns it to idle and the call is
							// repeated once.
							try {
								mMediaPlayer.setDataSource(listenURL);
							} catch(Exception e) {
								mMediaPlayer.reset();
								mMediaPlayer.setDataSource(listenURL);
							}							
							// onPrepared follows when preparation succeeds, and onError when it
							// fails.
							mMediaPlayer.prepareAsync();
						} else {
							// Caught and logged just below; the dialog stays open and the 30 s
							// connection-error runnable eventually ends the session.
							throw new Exception("mMediaPlayer not found");
						}  
					} catch (Exception e) {
						Log.e(LOG_TAG, "Exception on loading video:", e);
					}

				}
			});
		}
	}


	@Override
	public void ReconnectCallback() {
		if (doLog) {
			Log.v(LOG_TAG, "ReconnectCallback()" );
		}
		// While closing, the bridge is stopped directly on the calling bridge thread and the
		// player is left alone.
		if (mIsClosing) {
			if (null!=bridgeApplet) {
				if (doLog) {
					Log.d(LOG_TAG, "ReconnectCallback() bridgeApplet.stop() since isClosing");
				}
				bridgeApplet.stop();
			}
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mMediaPlayer==null) {
					if (doLog) {
						Log.v(LOG_TAG, "ReconnectCallback.run() null mMediaPlayer. finish()" );
					}
					abnormalFinish(false);
					return;
				}
				if (doLog) {
					Log.v(LOG_TAG, "ReconnectCallback() reset mMediaPlayer" );
				}
				// Reset on the UI thread, where onPause releases the player, before the UI work.
				mMediaPlayer.reset();
				lastVideoReconnect = System.currentTimeMillis();
				// Example: prepared at t and reconnected at t+10 s, so 10 s is under 30 s and the
				// counter reaches 1, which ends the session. A reconnect at t+45 s resets the
				// counter to 0.
				if ((lastVideoReconnect - lastVideoPrepared) < MIN_VIDEO_TIME) {
					videoFailCounter++;
					if ((videoFailCounter == MAX_RECONNECT_FAIL)) {
						abnormalFinish(true);
						return;
					}
					if (null == mDialog) {
						Toast.makeText(icVideoPlayerActivityLive.this, strConnectingSecurely, Toast.LENGTH_SHORT).show();
					} else if (null != mDialog) {
						mDialog.setMessage(strReconnecting);
					}				
				} else {
					videoFailCounter = 0;
				}
			}
		});
	}

	@Override
	public void ErrorCallback(String message) {

		if (doLog) {
			Log.d(LOG_TAG, "ErrorCallback() "+message+" mIsClosing="+mIsClosing);
		}
		// Once onPause or onDestroy has set the flag, errors raised during bridge shutdown neither
		// finish again nor flag the MJPEG retry.
		if (mIsClosing) {
			return;
		}
		// The bridge calls this on its own thread, which has no Looper for abnormalFinish's Toast.
		runOnUiThread(new Runnable() {
			public void run() {
				abnormalFinish(false);
			}
		});
	}


	/**
	 * Finishes the player and either shows an error or flags a retry with the MJPEG version
	 * @param streamError true to show the generic video stream error instead of the camera connection error
	 */

	private void abnormalFinish(boolean streamError) {
		// finish() only requests the close; mIsClosing still shows whether onPause already ran,
		// and in that case neither a toast nor the retry flag is produced.
		finish();                        
		if (mIsClosing) {
			return;
		}
		if (null==strMjpegUrl) {
        	if (doLog) {
        		Log.d(LOG_TAG, "abnormalFinish, no fallback" );
        	}
			// No MJPEG URL available, show error and close player
			if( streamError ) {
				Toast.makeText(icVideoPlayerActivityLive.this, R.string.STR_ERROR_UNABLE_TO_PLAY_VIDEOSTREAM, Toast.LENGTH_LONG).show();                                	
			} else {
				Toast.makeText(icVideoPlayerActivityLive.this, strCannotConnectToCameraPlain, Toast.LENGTH_SHORT).show();
			}
		} else {
			// fall back to MJPEG
        	if (doLog) {
        		Log.d(LOG_TAG, "abnormalFinish, fallbackToMJPEGvideo()" );
        	}
			// onPause, which follows the finish() above, reads this flag and starts MjpegActivity.
			mRetryWithMJPEG = true;
        }
	};
	

	// Polls until playback has actually started, then closes the progress dialog
	class CheckPlayStartedTimerTask extends TimerTask {

		/**
		 * The player reference is taken in onPrepared; the task does not see a later release of
		 * the field.
		 */
		MediaPlayer mPlayer;
		public CheckPlayStartedTimerTask(MediaPlayer mp) {
			mPlayer = mp;
		}

		/**
		 * Runs every 200 ms on mDismissDialogTimer until the player reports playing; it stops once
		 * the dialog is gone or there is no player, or when the timer is cancelled.
		 */
		public void run() {
			if (null!=mDialog && null!=mPlayer) {
				if (mPlayer.isPlaying() ) {
					// cancel() stops only this task; the Timer thread itself ends when
					// mDismissDialogTimer is cancelled in onPause, onResume or onVideoSizeChanged.
					cancel();
					dismissProgressBar();
				}
			} else {
				cancel();
			}
		}
	}


    /**
     * Every player error goes through the same UI-thread path as a bridge error. Returning false
     * means the error is reported as unhandled, after which MediaPlayer calls its completion
     * listener; none is registered here.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra)
    {
    	if (doLog) {
    		Log.v(LOG_TAG, "onMediaPlayerError()" );
    	}
    	try {
    		runOnUiThread(new Runnable() {                            
        		@Override
        		public void run() {
        			abnormalFinish(false);
        		};
    		});	
    	} catch (Exception e) {
    		Log.e(LOG_TAG,"onMediaPlayerError() caught "+e,e);
    	}
        return false;
    }	
	
    /**
     * Info events are only logged and reported as unhandled.
     */
    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra)
    {
    	if (doLog) {
    		Log.v(LOG_TAG, "onMediaPlayerInfo()" );
    	}
        return false;
    }
	
	
	/**
	 * Records the prepare time for ReconnectCallback's 30 s check, registers the remaining
	 * listeners, then starts playback. The timer polls first after mCloseDialogMaxDelay (15,000 ms
	 * by default) and then every 200 ms.
	 */
	@Override
	public void onPrepared(final MediaPlayer mediaplayer) {
		if (doLog) {
			Log.d(LOG_TAG, "onPrepared() called" );
		}
		lastVideoPrepared = System.currentTimeMillis();
		mediaplayer.setOnBufferingUpdateListener(this);
		mediaplayer.setOnInfoListener(this);
		mediaplayer.setOnVideoSizeChangedListener(this);
        mediaplayer.start();
        mDismissDialogTimer = new Timer();
        mDismissDialogTimer.schedule(new CheckPlayStartedTimerTask(mediaplayer), mCloseDialogMaxDelay, 200);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (doLog) {
			Log.v(LOG_TAG, "onBufferingUpdate()" );
		}
	}


	/**
	 * A video size report means frames are arriving, so the dialog closes at once and the polling
	 * timer is no longer needed.
	 */
	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (doLog) {
			Log.v(LOG_TAG, "onVideoSizeChanged()" );
		}
        if (null!=mDismissDialogTimer) {
        	mDismissDialogTimer.cancel();
        	mDismissDialogTimer=null;
        }
		dismissProgressBar();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		doLog = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		doLog = true;
		if (doLog) {
			Log.v(LOG_TAG, "onCreate()" );
		}
		
		setContentView(R.layout.video_player_live);
		getWindow().setFormat(PixelFormat.TRANSLUCENT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		mURL = getIntent().getStringExtra("url");
		mPassword = getIntent().getStringExtra("password");
		mUser = getIntent().getStringExtra("user");
		mPort = getIntent().getStringExtra("port");
		mServer = getIntent().getStringExtra("server");
		mCameraName = getIntent().getStringExtra("cameraName");
		mCapturePictureURL = getIntent().getStringExtra("capturePictureURL");
		mCaptureVideoURL = getIntent().getStringExtra("captureVideoURL");
		mJsonStrings = getIntent().getStringExtra("jsonStrings");


		// Keys read by BridgeApplet; the endpoint and credentials come straight from the extras,
		// while the other entries are fixed values.
		parameters.put("url", mURL);
		parameters.put("session_id", "foo");
		parameters.put("auth_user",mUser);
		parameters.put("auth_password",mPassword);
		parameters.put("server_ip",mServer);
		parameters.put("server_port",mPort);
		parameters.put("logging","on");
		parameters.put("osxsafari","false");

		// Given the application context before any BridgeApplet is created in onResume.
		IcSSLSocket.setContext(getApplicationContext());
		
		bridgeApplet = null;
		mSurfaceCreated = false;
		mRetryWithMJPEG = false;

		mPreview = null;
		mHolder = null;

		// The first player is created here; onResume reuses it or creates a new one after onPause
		// released it.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		calculateVideoSizes();
		mMediaPlayer.setOnPreparedListener(this);
		mMediaPlayer.setOnErrorListener(this);

		
		mUpBar = (RelativeLayout) findViewById(R.id.upbar);
		textViewCameraName = (TextView) findViewById(R.id.textViewCameraName);
		// The name arrives URL-encoded; if decoding throws, for example on a null name, the raw
		// value is shown.
		try {
			textViewCameraName.setText(URLDecoder.decode(mCameraName, "UTF-8"));
		} catch(Exception e) {
			e.printStackTrace();
			textViewCameraName.setText(mCameraName);
		}
		mMediaButtons = (LinearLayout) findViewById(R.id.mediabuttons);
		RelativeLayout mLayoutMain = (RelativeLayout) findViewById(R.id.main);
		Button buttonBack = (Button) findViewById(R.id.buttonBack);
		Button buttonCapture = (Button) findViewById(R.id.buttonCapture);
		Button buttonTakePicture = (Button) findViewById(R.id.buttonTakePicture);
		Button buttonTakeVideo = (Button) findViewById(R.id.buttonTakeVideo);

		// Taps on the main layout reach the default branch of onClick, which toggles the media
		// buttons or the top bar.
		mLayoutMain.setOnClickListener(this);
		buttonBack.setOnClickListener(this);
		buttonCapture.setOnClickListener(this);
		buttonTakePicture.setOnClickListener(this);
		buttonTakeVideo.setOnClickListener(this);
		// Must run before the button texts are set and before mResetIdleTimeoutURL and
		// mMaxSessionDuration are used below.
		overrideStrings(mJsonStrings);
		mDismissDialogTimer=null;
		
		buttonBack.setText(strButtonDone);
		buttonCapture.setText(strButtonCapture);
		buttonTakePicture.setText(strButtonCapturePicture);
		buttonTakeVideo.setText(strButtonCaptureVideoclip);

        Log.d(LOG_TAG, "ResetIdleTimeoutURL="+mResetIdleTimeoutURL+" MaxSessionDuration="+mMaxSessionDuration+" ms");
		try {
			if (null!=mWebView && null!=mResetIdleTimeoutURL) {
				mWebView.loadUrl(mResetIdleTimeoutURL);	
			}
		} catch(Exception e) {
            Log.e(LOG_TAG, "caught "+e,e);
		}
		mSessionExpirTime = System.currentTimeMillis() + mMaxSessionDuration;
	}



	/**
	 * The flag is set first so bridge callbacks that arrive during teardown take their early
	 * exits; here the bridge is stopped on the UI thread and the field is cleared.
	 */
	@Override
	protected void onDestroy() {
		if (doLog) {
			Log.v(LOG_TAG, "onDestroy()" );
		}
		mIsClosing = true;
		releaseMediaPlayer();
		dismissProgressBar();
		if (bridgeApplet != null) {
			bridgeApplet.stop();
			bridgeApplet = null;
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			if (doLog) {
				Log.v(LOG_TAG, "onPause()" );
			}
			// Set first so that a ReadyCallback or ReconnectCallback racing with this teardown
			// stops the bridge instead of touching the player.
			mIsClosing = true;
			lastVideoPaused = System.currentTimeMillis();
			mSurfaceCreated = false;
			if (mDismissDialogTimer!=null) {
				mDismissDialogTimer.cancel();
				mDismissDialogTimer=null;
			}
			if (doConnectApplet!=null) {
				// cancel(false) does not interrupt a running doInBackground; the flag set above
				// makes a task that has not yet started its work return early.
				doConnectApplet.cancel(false);
				doConnectApplet=null;
			}
		    // The bridge stop runs on its own thread so onPause does not wait for it.
		    new Thread() {
		    	public void run() {
		    		if (null!=bridgeApplet) {
						if (doLog) {
							Log.d(LOG_TAG, "onPause().run");
						}
		    			bridgeApplet.stop();
		    		}
		    	}
		    }.start();
			mPlayBackStarted = false;
			releaseMediaPlayer();
			dismissProgressBar();
			// Reached after abnormalFinish flagged a retry: the MJPEG player gets the same
			// credentials, capture URLs, labels and static JS interface and web view.
			if (mRetryWithMJPEG && null!=strMjpegUrl) {
				Log.d(LOG_TAG, "Switch to fallback video mode");
				MjpegActivity.startMJPEGVideoPlayer(getApplicationContext(), 
						strMjpegUrl, 
						mPort,
						mUser,
						mPassword, 
						mCaptureVideoURL,
						mCapturePictureURL,
						mCameraName,
						mServer,
						mJsonStrings,
						mIcJsInterface,
						mWebView);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onResume() {
		if (doLog) {
			Log.d(LOG_TAG, "onResume()" );
		}
	    super.onResume();
		long timeSinceLastPaused = System.currentTimeMillis() - lastVideoPaused;
		// finish() does not return from this method, so the setup below still runs for the
		// finishing activity.
		if (timeSinceLastPaused > MAX_TIME_TO_RESUME_VIDEO) {
			if (doLog) {
				Log.d(LOG_TAG, "Finish View due to time since last paused exceed max. timeSince="+timeSinceLastPaused );
			}
			finish();
		}
		// Each resume starts a fresh session: the close, surface and retry flags are cleared
		// before a new bridge connects.
		mIsClosing = false;
		mSurfaceCreated = false;
		mRetryWithMJPEG = false;
		if (!mPlayBackStarted) {
			showProgressBar();
		}
		
		mPreview = (SurfaceView) findViewById(R.id.myvideoview);

		ViewGroup.LayoutParams params;
		
		// The view is sized to the same dimensions that surfaceChanged later gives the surface
		// buffer.
		params = mPreview.getLayoutParams();
		calculateVideoSizes();
		params.width = videoSizeWidth;
		params.height = videoSizeHeight;
		mPreview.setLayoutParams(params);		
		mHolder = mPreview.getHolder();

		mHolder.addCallback(this);
		// SURFACE_TYPE_PUSH_BUFFERS is deprecated, and newer Android versions ignore it and set
		// the type themselves.
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

		if (null != mDismissDialogTimer) {
			mDismissDialogTimer.cancel();
			mDismissDialogTimer=null;
		}

		// onPause releases the player and sets the field to null, so a resume creates a new one;
		// otherwise a reset returns the existing player to idle for the next setDataSource.
		if ( null==mMediaPlayer ) {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.reset();
			calculateVideoSizes();
			mMediaPlayer.setOnPreparedListener(this);
			mMediaPlayer.setOnErrorListener(this);
		} else {
			mMediaPlayer.reset();
		}
		if (null!=doConnectApplet) {
			doConnectApplet.cancel(true);
		}
	    // An AsyncTask instance can run only once, so each resume creates a new task.
	    doConnectApplet = new DoConnectApplet();
	    doConnectApplet.execute(mURL);
	}
	

                                           
    /**
     * Builds and starts the bridge off the UI thread. params[0] is only logged, because the URL
     * reaches the bridge through the parameters map, and the bridge later reports back through the
     * callbacks above.
     */
    public class DoConnectApplet extends AsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... params) {
        	try {
        		if (mIsClosing) {
					if (doLog) {
						Log.d(LOG_TAG, "doInBackground early exit since mIsClosing==true");
					}
        			return null;
        		}
				HashMap<String, String> labels = new HashMap<String, String>();
				labels.put("strBuffering", strBuffering);
				labels.put("strWaitingForCamera", strWaitingForCamera);
				labels.put("strConnectingSecurely", strConnectingSecurely);
				labels.put("strCannotConnectToCameraPlain", strCannotConnectToCameraPlain);
				labels.put("strVideoPaused", strVideoPaused);
				if (doLog) {
					Log.d(LOG_TAG, "doInBackground connecting to "+params[0] );
				}
		    	// Assigned on the background thread and read by callbacks and by the stop threads
		    	// of onPause; a task skipped by the close check leaves the field unchanged.
		    	bridgeApplet  = new BridgeApplet(icVideoPlayerActivityLive.this, parameters,labels);
		        bridgeApplet.start();
        	} catch(Exception e) {
        		Log.e(LOG_TAG,"doInBackground caught "+e,e);
        	}
            return null;
        }
    }	                                                                          



	/**
	 * Show a progress bar if none is present 
	 */
	@SuppressWarnings("deprecation")
	public void showProgressBar() {
		try{
			if (null==mDialog) {
				if (doLog) {
					Log.v(LOG_TAG, "showProgressBar start " );
				}
				// The pending runnable is removed before posting, so only one connection-error
				// deadline is active at a time.
				mConnectionErrorHandler.removeCallbacks(mConnectionErrorRunnable);
				mConnectionErrorHandler.postDelayed(mConnectionErrorRunnable, mTimeToStartVideo);
				// The first call creates the dialog through onCreateDialog. Later calls reuse the
				// dialog the activity keeps for id 0, and onPrepareDialog assigns it back to
				// mDialog after dismissProgressBar has cleared the field.
				showDialog(0);
			}
		} catch (Exception e){
			if (doLog) {
				Log.v(LOG_TAG, "Exception in showProgressBar: " + e.getMessage(), e);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id){
		try{
			if (null==mDialog) {
				if (doLog) {
					Log.v(LOG_TAG, "Creating progressbar." );
				}
				mDialog = new icDialog(this);
				mDialog.setOwnerActivity(this);
				mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mDialog.setCancelable(false);
			} else {
				if (doLog) {
					Log.v(LOG_TAG, "Progress bar already open/created!" );
				}
			}
			return mDialog;
		} catch (Exception e){
			if (doLog) {
				Log.v(LOG_TAG, "Exception in onCreateDialog: " + e.getMessage(), e);
			}
			return null;
		}
	}

	/**
	 * Close the Progress bar only if open 
	 */
	public void dismissProgressBar(){
		try{
			if (null!=mDialog) {
				if (doLog) {
					Log.d(LOG_TAG, "Closing progress bar." );
				}				
				
				synchronized(mDialog){
					mDialog.dismiss();
					mDialog = null;
				}	
				// With the dialog gone, the 30 s connection-error deadline no longer applies.
				mConnectionErrorHandler.removeCallbacks(mConnectionErrorRunnable);
			} else {
				if (doLog) {
					Log.d(LOG_TAG, "Progress bar already closed." );
				}
			}
		} catch (Exception e){
			if (doLog) {
				Log.e(LOG_TAG, "Exception in dismissProgressBar: " + e.getMessage(), e);
			}
			Toast.makeText(this, this.getString(R.string.STR_ERROR_UNABLE_TO_CLEAR_PROGRESS_BAR), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Runs on each showDialog(0), so every new session starts with the starting-secure-video
	 * message even if an earlier session changed it to buffering or reconnecting.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) { 
		((icDialog)dialog).setOwnerActivity(this);
		((ProgressDialog)dialog).setMessage(strStartingSecureVideo);
		this.mDialog = (icDialog)dialog;
	};
	
	@Override
	public void onClick(View v) {

		try {
			switch (v.getId()) {
			case R.id.buttonBack:
				finish();
				break;
			case R.id.buttonCapture:
				changeMediaButtonsVisibility();
				break;
			case R.id.buttonTakePicture:
				changeMediaButtonsVisibility();
				Toast.makeText(this, strAlertToastTakePic , Toast.LENGTH_LONG).show();
				// The capture is requested through the page's JS interface; the player itself
				// records nothing.
				mIcJsInterface.ajaxServletRequest(mCapturePictureURL);
				break;
			case R.id.buttonTakeVideo:
				changeMediaButtonsVisibility();
				Toast.makeText(this, strAlertToastTakeVid, Toast.LENGTH_LONG).show();
				mIcJsInterface.ajaxServletRequest(mCaptureVideoURL);
				break;
				
			// Taps elsewhere first close an open media-button row; only when it is hidden do they
			// toggle the top bar.
			default:
				if (mMediaButtons.isShown()==true) {
					mMediaButtons.setVisibility(View.GONE);
				} else {
					changeUpBarVisibility();
				}
			}
			
		} catch(Exception e) {
			Log.e(LOG_TAG,"onClick caught "+e,e);
		}
		// Any click counts as user activity: it resets the web page's idle timer and moves the
		// session deadline to now plus mMaxSessionDuration.
		if ( mWebView != null) {
			if (null!=mResetIdleTimeoutURL) {
				this.runOnUiThread(new Runnable() {
					public void run() {
						try {
							mWebView.loadUrl(mResetIdleTimeoutURL);
						} catch(Exception e) {
				    		Log.e(LOG_TAG,"runningmWebView caught "+e,e);
				    	}
					}
				});
				mSessionExpirTime = System.currentTimeMillis() + mMaxSessionDuration;
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so its runnable runs on the UI thread.
	 */
	private Handler mConnectionErrorHandler = new Handler();
	/**
	 * Fires only if the dialog is still open mTimeToStartVideo after showProgressBar; the session
	 * then ends with the stream-error toast or the MJPEG retry.
	 */
	private Runnable mConnectionErrorRunnable = new Runnable() {
		public void run() {
			if (doLog) {
				Log.v(LOG_TAG, "mConnectionErrorRunnable Time expired. Considering it a connection error !!!");
			}
			dismissProgressBar();
            abnormalFinish(true);
		}
	};

	public void changeMediaButtonsVisibility() {
		if (mMediaButtons.isShown()) {
			mMediaButtons.setVisibility(View.GONE);
		} else {
			mMediaButtons.setVisibility(View.VISIBLE);
		}
	}

	public void changeUpBarVisibility() {
		if (mUpBar.isShown()) {
			mUpBar.setVisibility(View.GONE);
		} else {
			mUpBar.setVisibility(View.VISIBLE);
			// Re-posting restarts the 3 s hide delay each time the bar is shown.
			mHideBarHandler.removeCallbacks(mHideBarRunnable);
			mHideBarHandler.postDelayed(mHideBarRunnable, mTimeBeforeUpBarHides);
		}
	}

	private Handler mHideBarHandler = new Handler();	
	private Runnable mHideBarRunnable = new Runnable() {
		public void run() {
			mUpBar.setVisibility(View.GONE);
		}
	};

	/**
	 * The JSON text is URL-decoded as a whole, and each label value is decoded again. A missing
	 * key makes getString throw, and the catch then sets every label to its resource default,
	 * including labels already read. An empty value falls back only for that label.
	 */
	public void overrideStrings(String jsonStrings) {

		Resources res = this.getResources();
		JSONObject jsonObject = null;
		
		/* string setup */
		try {
			
			jsonObject = new JSONObject(URLDecoder.decode(jsonStrings, "UTF-8"));
			if (null!= jsonObject) {
				String myTmpStr;
				myTmpStr = URLDecoder.decode(jsonObject.getString("strAlertToastTakePic"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strAlertToastTakePic = myTmpStr;
				} else {
					strAlertToastTakePic = res.getString(R.string.STR_ALERT_TOAST_TAKEPIC);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strAlertToastTakeVid"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strAlertToastTakeVid = myTmpStr;
				} else {
					strAlertToastTakeVid = res.getString(R.string.STR_ALERT_TOAST_TAKEVID);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strErrorCameraOffline"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strErrorCameraOffline = myTmpStr;
				} else {
					strErrorCameraOffline = res.getString(R.string.STR_ERROR_CAMERA_OFFLINE);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strWaitingForCamera"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strWaitingForCamera = myTmpStr;
				} else {
					strWaitingForCamera = res.getString(R.string.STR_WAITING_FOR_CAMERA);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strStartingSecureVideo"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strStartingSecureVideo = myTmpStr;
				} else {
					strStartingSecureVideo = res.getString(R.string.STR_ALERT_START_SECURE_VIDEO);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strButtonDone"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strButtonDone = myTmpStr;
				} else {
					strButtonDone = res.getString(R.string.STR_BUTTON_DONE);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strButtonCaptureVideoclip"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strButtonCaptureVideoclip = myTmpStr;
				} else {
					strButtonCaptureVideoclip = res.getString(R.string.STR_BUTTON_CAPTURE_VIDEO_CLIP);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strButtonCapturePicture"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strButtonCapturePicture = myTmpStr;
				} else {
					strButtonCapturePicture = res.getString(R.string.STR_BUTTON_CAPTURE_TAKE_PICTURE);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strButtonCapture"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strButtonCapture = myTmpStr;
				} else {
					strButtonCapture = res.getString(R.string.STR_BUTTON_CAPTURE);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strEstablishingConnection"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strEstablishingConnection = myTmpStr;
				} else {
					strEstablishingConnection = res.getString(R.string.STR_ESTABLISHING_CONNECTION);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strConnectingSecurely"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strConnectingSecurely = myTmpStr;
				} else {
					strConnectingSecurely = res.getString(R.string.STR_CAMERA_CONNECTING_SECURELY);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strCannotConnectToCameraPlain"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strCannotConnectToCameraPlain = myTmpStr;
				} else {
					strCannotConnectToCameraPlain = res.getString(R.string.STR_ERROR_CANNOT_CONNECT_TO_CAMERA);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strBuffering"), "UTF-8");
				if (null != strCannotConnectToCameraPlain && !TextUtils.isEmpty(myTmpStr)) {
					strBuffering = myTmpStr;
				} else {
					strBuffering = res.getString(R.string.STR_BUFFERING);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strVideoPaused"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strVideoPaused = myTmpStr;
				} else {
					strVideoPaused = res.getString(R.string.STR_VIDEO_PAUSED);
				}
				myTmpStr = URLDecoder.decode(jsonObject.getString("strReconnecting"), "UTF-8");
				if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
					strReconnecting = myTmpStr;
				} else {
					strReconnecting = res.getString(R.string.STR_RECONNECTING);
				}
			} 
				
		} catch ( Exception e) {
			strAlertToastTakePic =  res.getString(R.string.STR_ALERT_TOAST_TAKEPIC);
			strAlertToastTakeVid = res.getString(R.string.STR_ALERT_TOAST_TAKEVID);
			strErrorCameraOffline = res.getString(R.string.STR_ERROR_CAMERA_OFFLINE);
			strWaitingForCamera = res.getString(R.string.STR_WAITING_FOR_CAMERA);
			strStartingSecureVideo = res.getString(R.string.STR_ALERT_START_SECURE_VIDEO);
			strButtonDone = res.getString(R.string.STR_BUTTON_DONE);
			strButtonCapture = res.getString(R.string.STR_BUTTON_CAPTURE);
			strButtonCaptureVideoclip = res.getString(R.string.STR_BUTTON_CAPTURE_VIDEO_CLIP);
			strButtonCapturePicture = res.getString(R.string.STR_BUTTON_CAPTURE_TAKE_PICTURE);
			strEstablishingConnection = res.getString(R.string.STR_ESTABLISHING_CONNECTION);
			strConnectingSecurely = res.getString(R.string.STR_CAMERA_CONNECTING_SECURELY);
			strCannotConnectToCameraPlain = res.getString(R.string.STR_ERROR_CANNOT_CONNECT_TO_CAMERA);
			strBuffering = res.getString(R.string.STR_BUFFERING);
			strVideoPaused = res.getString(R.string.STR_VIDEO_PAUSED);
			strReconnecting = res.getString(R.string.STR_RECONNECTING);
			if (doLog) {
				Log.v(LOG_TAG, "Exception on overriding lang strings from JSON. Using the device strings. caught "+e+" json="+jsonStrings,e);
			}
		}

		// If parsing failed, jsonObject is null and each lookup below throws and is caught, so the
		// defaults apply.
		strMjpegUrl = null;
		try {
			String myTmpStr = URLDecoder.decode(jsonObject.getString(MJPEG_URL_PREFNAME), "UTF-8");
			if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
				strMjpegUrl = myTmpStr;
			}
		} catch(Exception e) {}
		
		try {
			// The idle-reset URL is taken as it is, without the URL decoding applied to the other
			// values.
			String myTmpStr = jsonObject.getString(RESET_USER_IDLE_TIMEOUT_URL_PREFNAME);
			if (null != myTmpStr && !TextUtils.isEmpty(myTmpStr)) {
				mResetIdleTimeoutURL = myTmpStr;
			} else {
				mResetIdleTimeoutURL = DEFAULT_RESET_USER_IDLE_TIMEOUT_URL;
			}
		} catch(Exception e) {
			mResetIdleTimeoutURL=DEFAULT_RESET_USER_IDLE_TIMEOUT_URL;
		}


		try {
			String myTmpStr = jsonObject.getString(USER_IDLE_TIMEOUT_PREFNAME);
			mMaxSessionDuration=Long.parseLong(myTmpStr);
			// Values under 600,000 ms (10 minutes) are replaced: "300000" becomes 1,800,000, while
			// "900000" is kept.
			if (mMaxSessionDuration<600000) {
				mMaxSessionDuration=DEFAULT_USER_IDLE_TIMEOUT_MS;
			}
		} catch(Exception e) {
			mMaxSessionDuration=DEFAULT_USER_IDLE_TIMEOUT_MS;
		}
		
		try {
			String myTmpStr = jsonObject.getString(CLOSE_BUFFERING_DIALOG_DELAY_PREFNAME);
			// No lower bound applies here; a value that is missing or not a number gives 15,000
			// ms.
			mCloseDialogMaxDelay=Long.parseLong(myTmpStr);
		} catch(Exception e) {
			mCloseDialogMaxDelay=DEFAULT_CLOSE_BUFFERING_DIALOG_DELAY_MS;
		}
	}

}
