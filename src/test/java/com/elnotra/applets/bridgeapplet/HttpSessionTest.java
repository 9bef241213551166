/*
 * Feeds an HttpSession three parsed requests over a real loopback connection: a tunnel GET with a
 * cookie, a GET without one, and a POST with the same cookie. It then checks the cookie the
 * session kept and the bytes the client end received. The read loop runs until end of stream, so
 * endSession is called first.
 */
package com.elnotra.applets.bridgeapplet;

import static org.junit.Assert.*;

import com.normetro.core.ThreadListener;
import com.normetro.http.MessageParser;
import com.normetro.http.message.Message;
import com.normetro.network.Socket;
import com.normetro.network.SocketListener;
import com.normetro.network.TCPSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest implements ThreadListener, SocketListener {
    /**
     * These callbacks are empty because the test only needs a listener to pass to Thread.create
     * and TCPSocket.
     */
    public void threadBegin(com.normetro.core.Thread thread) {}
    public boolean threadQuit(com.normetro.core.Thread thread) { return true; }
    public void threadEnd(com.normetro.core.Thread thread) {}
    public void connectEvent(Socket socket) {}
    public void disconnectEvent(Socket socket, IOException ex) {}
    public void readEvent(Socket socket, ByteBuffer buffer, InetSocketAddress remoteAddress) {}

    /** A tunnel GET gets 200 with its headers, a GET without cookie 500, and the POST no answer. */
    @Test
    public void answersTunnelRequests() throws Exception {
        String get = "GET /cam1 HTTP/1.0\r\nx-sessioncookie: a1b2c3\r\nAccept: application/x-rtsp-tunnelled\r\n\r\n";
        String post = "POST /cam1 HTTP/1.0\r\nx-sessioncookie: a1b2c3\r\nContent-Type: application/x-rtsp-tunnelled\r\n\r\n";
        // A single stream parses into the three requests in order, with the cookieless GET in the
        // middle.
        List<Message> requests = new MessageParser().parseStream(get + "GET /cam1 HTTP/1.0\r\n\r\n" + post, true);

        com.normetro.core.Thread thread = com.normetro.core.Thread.create(this, "HttpSessionTest");
        ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        SocketChannel client = SocketChannel.open(server.getLocalAddress());
        TCPSocket socket = new TCPSocket(thread, this);
        // The session writes on the accepted server end, and the test reads its answers from
        // client.
        socket.attach(server.accept());

        HttpSession session = new HttpSession(thread, socket);
        for (Message request : requests)
            session.handleMessage(request);
        // Neither the cookieless GET nor the POST changes the cookie taken from the first GET.
        assertEquals("a1b2c3", session.getCookie());
        session.endSession();

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        // Each pass copies buffer.position() bytes, then clears the buffer so the next read starts
        // at zero.
        while (client.read(buffer) >= 0) {
            received.write(buffer.array(), 0, buffer.position());
            buffer.clear();
        }
        // The tunnel GET gets its headers and the cookieless GET gets 500, while nothing follows
        // for the POST.
        assertEquals("HTTP/1.0 200 OK\r\nConnection: close\r\nContent-Type: application/x-rtsp-tunneled\r\n\r\n"
            + "HTTP/1.0 500 Internal Server Error\r\n\r\n", received.toString("UTF-8"));
        client.close();
        server.close();
        thread.quit();
    }
}
