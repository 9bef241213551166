package com.elnotra.androidmjpeg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.conn.ConnectionReleaseTrigger;

/**
 * Reads the JPEG frames of a multipart/x-mixed-replace (MJPEG) body one at a time.
 */
public class MjpegInputStream extends DataInputStream
{
	/**
	 * 64 KiB serves as the read buffer and as the starting capacity of a frame that has no
	 * Content-Length.
	 */
	private static final int BUFFER_SIZE = 64 * 1024;
	private static final String CONTENT_LENGTH = "content-length:";

	private InputStream mSource;
	/**
	 * Volatile because MjpegView.getDataRateBps reads it from another thread; only the reading
	 * thread adds to it.
	 */
	private volatile long mBytesRead = 0;

	public MjpegInputStream(InputStream in)
	{
		super(new BufferedInputStream(in, BUFFER_SIZE));
		// The unwrapped stream is kept so that close can reach the HTTP body behind the buffer.
		mSource = in;
	}

	/** The bytes read from the stream so far. */
	public long getBytesRead()
	{
		return mBytesRead;
	}

	/**
	 * Reads the next part and decodes its JPEG. The part headers run up to the JPEG start marker
	 * (FF D8); the frame is the part's Content-Length when it has one, else it runs up to the
	 * JPEG end marker (FF D9). Returns null when the frame does not decode; throws EOFException
	 * when the stream ends before a whole frame.
	 */
	public Bitmap readMjpegFrame() throws IOException
	{
		// The text gathered here can also hold the tail of the previous part and the boundary, not
		// only this part's headers.
		StringBuilder header = new StringBuilder();
		int prev = readCounted();
		int cur = readCounted();
		// Header bytes are cast to char one by one; the FF D8 pair itself is never appended.
		while (prev != 0xFF || cur != 0xD8)
		{
			header.append((char) prev);
			prev = cur;
			cur = readCounted();
		}
		int contentLength = parseContentLength(header.toString());
		byte[] frame;
		// Content-Length counts the whole JPEG, and its first two bytes are already read, so a
		// length of 5000 reads 4998 more. A missing or shorter length falls back to scanning.
		if (contentLength >= 2)
		{
			frame = new byte[contentLength];
			frame[0] = (byte) 0xFF;
			frame[1] = (byte) 0xD8;
			for (int off = 2, n; off < contentLength; off += n)
			{
				// A read may return fewer bytes than asked, so the loop runs until the frame is
				// full.
				n = read(frame, off, contentLength - off);
				if (n < 0)
					throw new EOFException("MJPEG stream ended inside a frame");
				mBytesRead += n;
			}
		}
		else
		{
			ByteArrayOutputStream out = new ByteArrayOutputStream(BUFFER_SIZE);
			out.write(0xFF);
			out.write(0xD8);
			prev = 0;
			while (prev != 0xFF || cur != 0xD9)
			{
				prev = cur;
				cur = readCounted();
				// The end marker is written too, so the frame ends with FF D9.
				out.write(cur);
			}
			frame = out.toByteArray();
		}
		return BitmapFactory.decodeByteArray(frame, 0, frame.length);
	}

	/**
	 * Closing an HTTP body that never ends would read it to its end first, so a body from the
	 * HTTP client drops its connection instead.
	 */
	@Override
	public void close() throws IOException
	{
		if (mSource instanceof ConnectionReleaseTrigger)
			((ConnectionReleaseTrigger) mSource).abortConnection();
		else
			super.close();
	}

	private int readCounted() throws IOException
	{
		int b = read();
		if (b < 0)
			throw new EOFException("MJPEG stream ended");
		mBytesRead++;
		return b;
	}

	// The Content-Length of the part headers, or -1 when they have none
	private static int parseContentLength(String header)
	{
		// The last Content-Length is taken, because earlier ones may belong to the previous part's
		// leftovers.
		int start = header.toLowerCase().lastIndexOf(CONTENT_LENGTH);
		if (start < 0)
			return -1;
		start += CONTENT_LENGTH.length();
		int end = header.indexOf('\n', start);
		try
		{
			// The value runs to the line end, and trim drops the CR. A value that is not a number
			// gives -1, so the frame is scanned for its end marker.
			return Integer.parseInt(header.substring(start, end < 0 ? header.length() : end).trim());
		}
		catch (NumberFormatException e)
		{
			return -1;
		}
	}
}
