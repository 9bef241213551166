/*
 * Plays one local video file full-screen and closes itself when playback ends. startVideoPlayer
 * launches the activity with the file path as an extra. onResume sizes the SurfaceView and
 * registers this activity for surface callbacks; surfaceCreated then builds a MediaPlayer from the
 * file's descriptor and starts it, and onPrepared attaches the MediaController. Completion, a
 * player error, the back key and a screen-off broadcast each call finish, and onPause releases the
 * player and sets mMediaPlayer to null, which the controls and handlers test before using it.
 */
package com.elnotra.icontrolweb;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.MediaController;

import java.io.FileDescriptor;
import java.io.FileInputStream;

public class icVideoPlayerActivity extends Activity implements
		SurfaceHolder.Callback, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
	private String LOG_TAG = "icapp";
	private static int LAST = -1;
	private static int NEXT = 1;
	private boolean doLog = false;
	private MediaPlayer mMediaPlayer;
	private SurfaceView mPreview;
	private SurfaceHolder mHolder;
	private FileInputStream mFileInputStream;
	private FileDescriptor mFileDescriptor;
	private MediaController mMediaController;
	private ImageButton mFfwdButton;
	private ScreenReceiver mScreenReceiver;
	/**
	 * Static, so shared by every instance; 320x240 holds only until calculateVideoSizes overwrites
	 * both with the display size.
	 */
	private static int videoSizeWidth = 320;
	private static int videoSizeHeight = 240;
	
	/** Process special touch events **/
	private boolean mHandleOnTouch = true;
	
	/** Bring up Video Activity */
	public static void startVideoPlayer(Context appCtx, String videoPath) {
		Intent intent = new Intent(appCtx, icVideoPlayerActivity.class);
		intent.putExtra("videoPath", videoPath);
		// The intent is built first, but the activity starts only when the path is non-null and
		// non-empty.
		if (null != videoPath && !TextUtils.isEmpty(videoPath)) {
			appCtx.startActivity(intent);
		}
	}

    /** Media Controls Handler **/
    private class MediaControls implements MediaController.MediaPlayerControl {
		/**
		 * The arguments are ignored; each control reads the enclosing activity's current
		 * mMediaPlayer, so after onPause sets it to null the getters report 0 or false.
		 */
		public MediaControls(Context _context,boolean src)
		{
		}
	
		@Override
		public boolean canPause() {
			return true;
		}
	
		@Override
		public boolean canSeekBackward() {
			return true;
		}
	
		@Override
		public boolean canSeekForward() {
			return true;
		}
	
		@Override
		public int getAudioSessionId() {
			return 1;
		}
	
		@Override
		public int getBufferPercentage() {
			return 0;
		}
	
		@Override
		public int getCurrentPosition() {
			return null != mMediaPlayer ? mMediaPlayer.getCurrentPosition() : 0;
		}
	
		@Override
		public int getDuration() {
			return null != mMediaPlayer ? mMediaPlayer.getDuration() : 0;
		}
	
		@Override
		public boolean isPlaying() {
			return null != mMediaPlayer ? mMediaPlayer.isPlaying() : false;
		}
	
		public void onControllerHide() {
		}
	
		@Override
		public void pause() {
			// Works as a toggle: the controller's pause button resumes playback when the player is
			// not playing.
			if (mMediaPlayer.isPlaying()) {
				mMediaPlayer.pause();
			} else
				mMediaPlayer.start();
		}
	
		@Override
		public void seekTo(int pos) {
			//pos is in milliseconds
			if(null != mMediaPlayer)
				mMediaPlayer.seekTo(pos);
		}
	
		@Override
		public void start() {
			if(null != mMediaPlayer)
				mMediaPlayer.start();
		}
    } // END: MediaController Important area

    /** Initializes MediaController **/
    private void attachMediaController() {
		// The controller gets a MediaControls and the surface as its anchor only when a player
		// exists, so it overlays the video.
		mMediaController = new MediaController(this);
		mMediaController.setEnabled(true);
		if (mMediaPlayer != null && mMediaController != null) {
		    mMediaController.setMediaPlayer(new MediaControls(this,false));
		    View anchorView = findViewById(R.id.surface);
		    mMediaController.setAnchorView(anchorView);
		    mMediaController.setEnabled(true);
		}
		
	    /** customize the media controller buttons **/
	    try
	    {
	    	// Calculate FASTFORWARD button id by system
	    	int ffwdImgId =  Resources.getSystem().getIdentifier("ffwd", "id", "android");
	    	// Find and generate an instance of the button
			mFfwdButton = (ImageButton)mMediaController.findViewById(ffwdImgId);
			if(mFfwdButton != null)
			{
				// Overwrite FastForward button functionality
				mFfwdButton.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						if(null != mMediaPlayer && mMediaPlayer.isPlaying()) 
						{
							int pos = mMediaPlayer.getCurrentPosition();
							// Skips 5 seconds ahead, e.g. from 12000 ms to 17000 ms, and only
							// while playing.
							pos += 5000; // milliseconds
							mMediaPlayer.seekTo(pos);
						}
					}
				});
			}
	    }
	    catch(Exception e)
	    {
	    	if(doLog)
	    		Log.e(LOG_TAG, "Exception on overwriting fastforward button: " + e.getMessage(), e);
	    }
    }

    /** sizes the video to the display's width and height */
	private void calculateVideoSizes()
	{
		// Takes the full display size in pixels for the current orientation, e.g. 1080x1920 in
		// portrait, so the surface fills the screen whatever the video's own aspect ratio.
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		float height = metrics.heightPixels;
		float width = metrics.widthPixels;
		
		videoSizeWidth = (int)width;
		videoSizeHeight = (int)height;	
	}
	
	/** Initializes video player and any variable necessary **/
    public void initVideo() {
		mPreview = (SurfaceView) findViewById(R.id.surface);
		ViewGroup.LayoutParams lp = mPreview.getLayoutParams();
		calculateVideoSizes();
		lp.width = videoSizeWidth;
		lp.height = videoSizeHeight;
		mPreview.setLayoutParams(lp);
		// Registering this activity as the callback is what leads to surfaceCreated, where the
		// player is built, once the surface exists.
		mHolder = mPreview.getHolder();
		mHolder.addCallback(icVideoPlayerActivity.this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		mHandleOnTouch = true;
	}
	
	@Override
	public void finish() {
		// Several events can each call finish; this check passes the call on only the first time.
		if(!isFinishing())
			super.finish();
	}
	
	// ****************************************************
	// *
	// * onCreate & onResume activity instantiation override
	// *
	// ****************************************************
	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle icicle) 
	{
		if(doLog)
			Log.v(LOG_TAG, "onCreate()");
		super.onCreate(icicle);
		setContentView(R.layout.video_player);
        // Logging is on only for debuggable builds.
        doLog = (0 != (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE));
		getWindow().setFormat(PixelFormat.TRANSPARENT);
		mScreenReceiver = new ScreenReceiver();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		registerReceiver(mScreenReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mScreenReceiver);
		super.onDestroy();
	}

	protected void onResume() {
		if(doLog)
			Log.v(LOG_TAG, "onResume()");
		super.onResume();
		// Runs on every resume, so the surface is sized again after a pause and a new surface
		// builds a new player.
		initVideo();
	}

	// ****************************************************
	// *
	// * Screen State Receiver 
	// *
	// ****************************************************
	public class ScreenReceiver extends BroadcastReceiver {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	        // Turning the screen off ends playback by closing the activity.
	        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) 
	        {
	        	if(doLog)
	        		Log.d(LOG_TAG, "ACTION_SCREEN_OFF. finish()");

	        	finish();
	        }
	    }
	}

	// ***************************************************
	// *
	// * onPause & onKeyDown for exit purposes or "BACK" button
	// *
	// ****************************************************
	protected void onPause() 
	{
		if(doLog)
			Log.v(LOG_TAG, "onPause()"); 
		super.onPause();
		
		try
		{
			// Touches stop bringing up the controller while paused.
			mHandleOnTouch = false;
			if (mMediaController != null) {
				// Disable anchor view
				mMediaController.setEnabled(false);
				mMediaController.hide();
			}
			
			if (mMediaPlayer != null) 
			{
				mMediaPlayer.pause();
				if (mMediaPlayer.isPlaying()) {
					mMediaPlayer.stop();
				}
				// After release the player cannot be reused; nulling it and the controller makes
				// the next surfaceCreated and onPrepared build fresh ones.
				mMediaPlayer.release();
				mMediaPlayer = null;
				if (mMediaController != null)
					mMediaController = null;
			}
		}
		catch(Exception e)
		{
			if(doLog)
				Log.e(LOG_TAG, "Exception on closing video:", e);
		}
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnValue;
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			if(doLog)
				Log.d(LOG_TAG, "onKeyDown() KEYCODE_BACK");
			// The back key closes the activity directly and returns true so the default handling
			// is skipped.
			finish();
			returnValue = true;
		} else
			returnValue = super.onKeyDown(keyCode, event);
		return returnValue;
	}

	// ****************************************************
	// *
	// * Media Player and Media Controller initializers
	// *
	// ****************************************************

	@SuppressWarnings("deprecation")
	public void surfaceCreated(SurfaceHolder holder) 
	{
		if(doLog)
			Log.v(LOG_TAG, "surfaceCreated()");
		// Each new surface gets a new player, drawn into the holder set up in initVideo.
		mMediaPlayer = new MediaPlayer();
		mMediaPlayer.reset();
		calculateVideoSizes();
		mMediaPlayer.setDisplay(mHolder);
		
		// Get the intent that started this activity
	    Intent intent = getIntent();
	    // Get intent passed videopath
	    String videoPath = intent.getStringExtra("videoPath");
		try 
		{
			if(null != videoPath && !TextUtils.isEmpty(videoPath))
			{
				// The file is passed as a descriptor; if setDataSource throws, the player is reset
				// to idle and tried once more, and a second failure falls to the outer catch.
				mFileInputStream = new FileInputStream(videoPath);
				mFileDescriptor = mFileInputStream.getFD();
				try {
					mMediaPlayer.setDataSource(mFileDescriptor);
				} catch (Exception ex) {
					mMediaPlayer.reset();
					mMediaPlayer.setDataSource(mFileDescriptor);
				}
				// The player holds its own copy of the descriptor once setDataSource returns.
				mFileInputStream.close();
			}
			else
				throw new Exception("Video not found");
			
			// The prepared listener is set before prepare so it receives the prepared
			// notification.
			mMediaPlayer.setOnPreparedListener(this);
			// prepare blocks until the file is ready; the completion and error listeners are
			// attached afterwards, just before start.
			mMediaPlayer.prepare();
			mMediaPlayer.setOnCompletionListener(this);
			mMediaPlayer.setOnErrorListener(this);
			mMediaPlayer.start();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
			if(doLog)
				Log.e(LOG_TAG, "Exception on loading video:" + e, e);
			// Any failure while loading closes the activity rather than leaving an empty screen.
			finish();
		}
	}
	
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height) 
	{		
		calculateVideoSizes();
		// Forces the surface buffer to the display size computed just above.
		surfaceholder.setFixedSize(videoSizeWidth, videoSizeHeight);
	}

	public void surfaceDestroyed(SurfaceHolder surfaceholder) 
	{
		if(doLog)
			Log.v(LOG_TAG, "surfaceDestroyed()");
	}

	public void onPrepared(MediaPlayer mediaplayer) 
	{
		if(doLog)
			Log.v(LOG_TAG, "onPrepared()");
		attachMediaController();
		calculateVideoSizes();
	}

	public void onCompletion(MediaPlayer mediaplayer) 
	{
		if(doLog)
			Log.v(LOG_TAG, "onCompletion()");
		if(mMediaPlayer != null)
			mMediaPlayer.stop();
		
		if(mMediaController != null)
		{
			mMediaController.setEnabled(false);
			mMediaController.hide();
		}
		
		// Only stops the player; release happens in onPause as the activity closes.
		finish();
	}

	public boolean onError(MediaPlayer mediaplayer, int what, int extra) 
	{
		if(doLog)
			Log.v(LOG_TAG, "onError()");
		finish();
		// Returning false makes the player also call onCompletion, whose second finish call is
		// absorbed by the override above.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Show MediaController here
		if(mHandleOnTouch && null != mMediaController) mMediaController.show();
		// Shows the controller on touch unless paused, and returns false so the event is not
		// consumed.
		return false;
	}
}
