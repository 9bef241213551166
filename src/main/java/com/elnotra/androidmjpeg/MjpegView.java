package com.elnotra.androidmjpeg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/**
 * Plays an MjpegInputStream on a SurfaceView: a playback thread reads the frames, draws each one
 * on the view's holder and reports to the MjpegCallback.
 */
public class MjpegView implements Runnable
{
	private static final String TAG = "MjpegView";

	private MjpegCallback mCallback;
	private SurfaceView mSurfaceView;
	private SurfaceHolder mHolder;
	/**
	 * Volatile because getDataRateBps reads it on the caller's thread.
	 */
	private volatile MjpegInputStream mIn = null;
	private Thread mThread = null;
	private volatile boolean mRun = false;
	private Paint mPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

	public MjpegView(Context context, MjpegCallback callback, SurfaceView surfaceView)
	{
		mCallback = callback;
		mSurfaceView = surfaceView;
		mHolder = surfaceView.getHolder();
	}

	/** Starts playing the given stream, stopping any stream playing before. */
	public void setSource(MjpegInputStream source)
	{
		// The old thread is stopped first, so two threads never read at once.
		stopPlayback();
		mIn = source;
		mRun = true;
		mThread = new Thread(this, TAG);
		mThread.start();
	}

	/** Frames are always drawn scaled to fit, keeping their aspect: the mode (4) MjpegActivity sets. */
	public void setDisplayMode(int mode)
	{
	}

	/** No frame rate is drawn: MjpegActivity never shows it. */
	public void showFps(boolean show)
	{
	}

	/** Stops the playback thread and drops its stream. */
	public void stopPlayback()
	{
		mRun = false;
		if (mThread == null)
			return;
		try
		{
			// Closing the stream unblocks the read in run, which then sees mRun false and ends
			// quietly. The join waits at most 1 s, and the thread is dropped either way.
			mIn.close();
			mThread.join(1000);
		}
		catch (Exception e)
		{
			Log.d(TAG, "stopPlayback caught " + e);
		}
		mThread = null;
	}

	/** The bytes per second read from the stream over the next period ms; blocks for the period. */
	public int getDataRateBps(long period)
	{
		MjpegInputStream in = mIn;
		if (in == null || period <= 0)
			return 0;
		long start = in.getBytesRead();
		try
		{
			Thread.sleep(period);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		// For example, 250000 bytes over a period of 500 ms gives 500000 B/s.
		return (int) ((in.getBytesRead() - start) * 1000 / period);
	}

	/** Taps on the picture go to the listener. */
	public void setOnClickListener(View.OnClickListener listener)
	{
		mSurfaceView.setOnClickListener(listener);
	}

	public void run()
	{
		int frames = 0;
		while (mRun)
		{
			Bitmap bm;
			try
			{
				bm = mIn.readMjpegFrame();
			}
			catch (IOException e)
			{
				// A stream dropped by stopPlayback is no error
				if (mRun)
				{
					mRun = false;
					Log.e(TAG, "run caught " + e);
					mCallback.ErrorCallback(e.toString());
				}
				return;
			}
			// A frame that does not decode is neither counted nor drawn. A stop during the read
			// skips the drawing, and the loop test then ends the thread.
			if (bm == null || !mRun)
				continue;
			// Frames are counted before drawing, so they count even while there is no surface.
			mCallback.DecodedFrames(++frames);
			// There is no canvas while the surface is not there (not created yet or gone)
			Canvas c = mHolder.lockCanvas();
			if (c == null)
				continue;
			try
			{
				// The surface is cleared to black so the bars around a letterboxed frame hold
				// nothing old.
				c.drawColor(Color.BLACK);
				c.drawBitmap(bm, null, destRect(bm.getWidth(), bm.getHeight(), c.getWidth(), c.getHeight()), mPaint);
			}
			finally
			{
				// The canvas is posted in finally so a failed draw never leaves the surface
				// locked.
				mHolder.unlockCanvasAndPost(c);
			}
		}
	}

	// Where a frame of bw x bh goes on a surface of w x h: scaled to fit, keeping its aspect, centred
	private Rect destRect(int bw, int bh, int w, int h)
	{
		// Cross-multiplying compares the aspects without division. A 640x480 frame on 1000x500
		// fits the height: 666x500 at x=167, giving Rect(167, 0, 833, 500).
		if (bw * h > bh * w)
		{
			bh = bh * w / bw;
			bw = w;
		}
		else
		{
			bw = bw * h / bh;
			bh = h;
		}
		int x = (w - bw) / 2;
		int y = (h - bh) / 2;
		return new Rect(x, y, x + bw, y + bh);
	}
}
