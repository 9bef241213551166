package com.elnotra.androidmjpeg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.view.SurfaceView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** MjpegActivity's job on the MJPEG camera stand-in: GET the stream, read frames, play them. */
@RunWith(RobolectricTestRunner.class)
public class MjpegPlayerTest
{
	private static Process camera;
	private static String url;

	@BeforeClass
	public static void startCamera() throws Exception
	{
		camera = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"stubs/MjpegCamera.java", "0", "admin", "secret", "160x120", "20").redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(camera.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.contains("listening on "))
			System.out.println(line);
		url = line.substring(line.indexOf("http://")) + "video.cgi";
	}

	@AfterClass
	public static void stopCamera()
	{
		camera.destroy();
	}

	// The request DoRead makes
	private static HttpResponse get(String creds) throws Exception
	{
		HttpGet request = new HttpGet(url);
		request.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(creds.getBytes()));
		return new icHttpsClient(RuntimeEnvironment.getApplication()).execute(request);
	}

	@Test
	public void playsTheCameraStream() throws Exception
	{
		HttpResponse res = get("admin:secret");
		assertEquals(200, res.getStatusLine().getStatusCode());
		MjpegInputStream in = new MjpegInputStream(res.getEntity().getContent());
		Bitmap frame = in.readMjpegFrame();
		assertEquals(160, frame.getWidth());
		assertEquals(120, frame.getHeight());

		Application app = RuntimeEnvironment.getApplication();
		final List<Integer> counts = new ArrayList<Integer>();
		final List<String> errors = new ArrayList<String>();
		final CountDownLatch fiveFrames = new CountDownLatch(5);
		MjpegView mv = new MjpegView(app, new MjpegCallback()
		{
			public void DecodedFrames(int n)
			{
				counts.add(n);
				fiveFrames.countDown();
			}

			public void ErrorCallback(String err)
			{
				errors.add(err);
			}
		}, new SurfaceView(app));
		mv.setSource(in);
		mv.setDisplayMode(4);
		mv.showFps(false);
		assertTrue(fiveFrames.await(10, TimeUnit.SECONDS));
		assertTrue(mv.getDataRateBps(500) > 0);
		mv.stopPlayback();
		for (int i = 0; i < counts.size(); i++)
			assertEquals(i + 1, (int) counts.get(i));
		assertEquals("[]", errors.toString());
	}

	@Test
	public void wrongCredentialsGet401() throws Exception
	{
		assertEquals(401, get("admin:wrong").getStatusLine().getStatusCode());
	}
}
