/*
 * MjpegCamera: a stand-in for the MJPEG network camera that MjpegActivity plays.
 *
 * An HTTP server on 127.0.0.1 that answers any path. A request without the right Basic
 * credentials gets 401; any other gets a multipart/x-mixed-replace stream of JPEG frames that it
 * draws itself (a bar that moves and a colour that shifts from frame to frame), each part with
 * Content-Type and Content-Length, at a steady rate until the client goes away.
 *
 * Start: java stubs/MjpegCamera.java PORT USER PASSWORD [WIDTHxHEIGHT] [FPS]
 *   (PORT 0 takes a free port; the first line printed names the port in use.)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

public class MjpegCamera
{
	static final String BOUNDARY = "mjpegframe";

	public static void main(String[] args) throws IOException
	{
		if (args.length < 3)
		{
			System.err.println("usage: java stubs/MjpegCamera.java PORT USER PASSWORD [WIDTHxHEIGHT] [FPS]");
			System.exit(2);
		}
		System.setProperty("java.awt.headless", "true");
		String expected = "Basic " + Base64.getEncoder().encodeToString((args[1] + ":" + args[2]).getBytes(StandardCharsets.UTF_8));
		String[] size = (args.length > 3 ? args[3] : "320x240").split("x");
		int width = Integer.parseInt(size[0]);
		int height = Integer.parseInt(size[1]);
		int fps = args.length > 4 ? Integer.parseInt(args[4]) : 10;

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			try (ex)
			{
				String auth = ex.getRequestHeaders().getFirst("Authorization");
				if (!expected.equals(auth))
				{
					System.out.println("401 " + ex.getRequestURI() + " Authorization: " + auth);
					ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"MjpegCamera\"");
					ex.sendResponseHeaders(401, -1);
					return;
				}
				System.out.println("200 " + ex.getRequestURI() + " streaming " + width + "x" + height + " at " + fps + " fps");
				stream(ex, width, height, fps);
			}
			catch (IOException e)
			{
				System.out.println("stream ended: " + e);
			}
		});
		server.start();
		System.out.println("MjpegCamera listening on http://127.0.0.1:" + server.getAddress().getPort() + "/");
	}

	// Writes frames until the client goes away
	static void stream(HttpExchange ex, int width, int height, int fps) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=" + BOUNDARY);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(200, 0);
		OutputStream out = ex.getResponseBody();
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		long next = System.currentTimeMillis();
		for (int n = 0; ; n++)
		{
			Graphics2D g = img.createGraphics();
			g.setColor(Color.getHSBColor((n % 100) / 100f, 0.5f, 0.8f));
			g.fillRect(0, 0, width, height);
			g.setColor(Color.WHITE);
			g.fillRect((n * 8) % width, 0, width / 10 + 1, height);
			g.dispose();
			ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
			ImageIO.write(img, "jpeg", jpeg);
			out.write(("--" + BOUNDARY + "\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpeg.size() + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
			jpeg.writeTo(out);
			out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			next += 1000 / fps;
			long wait = next - System.currentTimeMillis();
			if (wait > 0)
			{
				try
				{
					Thread.sleep(wait);
				}
				catch (InterruptedException e)
				{
					return;
				}
			}
		}
	}
}
