/*
 * Builds multipart bodies in memory, one part per JPEG made with ImageIO, and checks how
 * MjpegInputStream cuts frames out of them: by Content-Length when a part gives one, and by the
 * JPEG end marker when it does not. The last test drives MjpegView through a callback that fills a
 * queue from the playback thread, for a truncated stream and for one stopped during a stalled
 * read.
 */
package com.elnotra.androidmjpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules by which MjpegInputStream cuts frames out of a multipart/x-mixed-replace body, and MjpegView plays them. */
@RunWith(RobolectricTestRunner.class)
public class MjpegInputStreamTest
{
	// A JPEG of w x h; with a comment segment holding an end marker (FF D9) when marked
	private static byte[] jpeg(int w, int h, boolean marked) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpeg", out);
		byte[] b = out.toByteArray();
		if (!marked)
			return b;
		// The marked copy keeps the start marker, inserts a 6-byte comment segment (FF FE, length
		// 4 counting its own two length bytes, then FF D9), then the rest of the image from offset
		// 2, so it is b.length + 6 bytes long.
		byte[] m = new byte[b.length + 6];
		m[0] = (byte) 0xFF;
		m[1] = (byte) 0xD8;
		byte[] com = { (byte) 0xFF, (byte) 0xFE, 0, 4, (byte) 0xFF, (byte) 0xD9 };
		System.arraycopy(com, 0, m, 2, 6);
		System.arraycopy(b, 2, m, 8, b.length - 2);
		return m;
	}

	private static void part(ByteArrayOutputStream body, byte[] jpeg, boolean withLength) throws Exception
	{
		body.write(("--frame\r\nContent-Type: image/jpeg\r\n" + (withLength ? "Content-Length: " + jpeg.length + "\r\n" : "") + "\r\n").getBytes());
		body.write(jpeg);
		body.write("\r\n".getBytes());
	}

	private static void assertSize(int w, int h, Bitmap bm)
	{
		assertEquals(w + "x" + h, bm.getWidth() + "x" + bm.getHeight());
	}

	@Test
	public void frameSplitAcrossReadsIsReadByContentLength() throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		part(body, jpeg(40, 30, true), true);
		part(body, jpeg(20, 10, false), true);
		// The network hands over at most 3 bytes per read
		MjpegInputStream in = new MjpegInputStream(new ByteArrayInputStream(body.toByteArray())
		{
			public synchronized int read(byte[] b, int off, int len)
			{
				return super.read(b, off, Math.min(len, 3));
			}
		});
		// This frame is the marked one: a reader that cut at the first FF D9 would end it after 8
		// bytes, so the right size shows that Content-Length was used.
		assertSize(40, 30, in.readMjpegFrame());
		assertSize(20, 10, in.readMjpegFrame());
		// The reader is expected to consume every byte except the 2-byte CRLF that closes the last
		// part.
		assertEquals(body.size(), in.getBytesRead() + 2);
	}

	@Test
	public void partWithoutContentLengthEndsAtTheEndMarker() throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		part(body, jpeg(40, 30, false), false);
		part(body, jpeg(20, 10, false), true);
		MjpegInputStream in = new MjpegInputStream(new ByteArrayInputStream(body.toByteArray()));
		assertSize(40, 30, in.readMjpegFrame());
		assertSize(20, 10, in.readMjpegFrame());
	}

	@Test
	public void truncatedStreamEndsPlaybackWithErrorCallback() throws Exception
	{
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		part(body, jpeg(40, 30, false), true);
		part(body, jpeg(20, 10, false), true);
		// Dropping the last 100 bytes cuts into the second JPEG; the second source holds only 30
		// bytes, which ends inside the first part's Content-Type line, so EOFException may come
		// from either call.
		byte[] cut = Arrays.copyOf(body.toByteArray(), body.size() - 100);
		for (InputStream src : new InputStream[] { new ByteArrayInputStream(cut), new ByteArrayInputStream(cut, 0, 30) })
		{
			MjpegInputStream in = new MjpegInputStream(src);
			try
			{
				in.readMjpegFrame();
				in.readMjpegFrame();
				fail("frame read past the end of the stream");
			}
			catch (EOFException expected)
			{
			}
		}

		final BlockingQueue<String> reports = new LinkedBlockingQueue<String>();
		Application app = RuntimeEnvironment.getApplication();
		MjpegView mv = new MjpegView(app, new MjpegCallback()
		{
			public void DecodedFrames(int n)
			{
				reports.add("frames " + n);
			}

			public void ErrorCallback(String err)
			{
				reports.add("error");
			}
		}, new SurfaceView(app));
		mv.setSource(new MjpegInputStream(new ByteArrayInputStream(cut)));
		// The view reports the one whole frame, then a single error, then nothing more.
		assertEquals("frames 1", reports.poll(5, TimeUnit.SECONDS));
		assertEquals("error", reports.poll(5, TimeUnit.SECONDS));
		assertEquals(null, reports.poll(200, TimeUnit.MILLISECONDS));

		// A camera that keeps sending, then stalls: frames are counted in order, the data rate
		// (MjpegActivity's stale-stream check) is above zero, and the read that stopPlayback
		// breaks off is no error
		final byte[] frames = body.toByteArray();
		final AtomicBoolean stall = new AtomicBoolean();
		mv.setSource(new MjpegInputStream(new InputStream()
		{
			int i;
			volatile boolean closed;

			public int read() throws IOException
			{
				// A stalled read spins until close sets closed, then throws IOException, as a
				// blocked socket read does when its socket closes.
				while (stall.get() && !closed)
					Thread.yield();
				if (closed)
					throw new IOException("closed");
				return frames[i++ % frames.length] & 0xFF;
			}

			public void close()
			{
				closed = true;
			}
		}));
		assertEquals("frames 1", reports.poll(5, TimeUnit.SECONDS));
		assertEquals("frames 2", reports.poll(5, TimeUnit.SECONDS));
		assertTrue(mv.getDataRateBps(200) > 0);
		stall.set(true);
		// The pause gives the playback thread time to enter the stalled read before stopPlayback
		// closes the stream.
		Thread.sleep(100);
		mv.stopPlayback();
		assertFalse(reports.contains("error"));
	}
}
