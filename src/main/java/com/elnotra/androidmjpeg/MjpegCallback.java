package com.elnotra.androidmjpeg;

/**
 * Reports from an MjpegView to its owner. Both are called on the view's playback thread.
 */
public interface MjpegCallback
{
	/** A frame was decoded; framesdecoded counts the frames decoded since setSource. */
	public void DecodedFrames(int framesdecoded);

	/** The stream failed; playback has stopped. */
	public void ErrorCallback(String err);
}
