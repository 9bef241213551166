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
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.ByteBuffer;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.util.List;

import javax.tools.ToolProvider;

@RunWith(RobolectricTestRunner.class)
public class HttpSessionTest implements ThreadListener, SocketListener {
    public void threadBegin(com.normetro.core.Thread thread) {}
    public boolean threadQuit(com.normetro.core.Thread thread) { return true; }
    public void threadEnd(com.normetro.core.Thread thread) {}
    public void connectEvent(Socket socket) {}
    public void disconnectEvent(Socket socket, IOException ex) {}
    public void readEvent(Socket socket, ByteBuffer buffer, InetSocketAddress remoteAddress) {}

    /** HttpSession's package is not in the build yet (other classes of it are missing): compile HttpSession alone from its source. */
    private Class<?> httpSessionClass() throws Exception {
        File out = Files.createTempDirectory("httpsession").toFile();
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), "-cp",
            System.getProperty("java.class.path") + File.pathSeparator + "target/classes",
            "src/main/java/com/elnotra/applets/bridgeapplet/HttpSession.java"));
        return new URLClassLoader(new URL[] { out.toURI().toURL() }, getClass().getClassLoader())
            .loadClass("com.elnotra.applets.bridgeapplet.HttpSession");
    }

    /** A tunnel GET gets 200 with its headers, a GET without cookie 500, and the POST no answer. */
    @Test
    public void answersTunnelRequests() throws Exception {
        String get = "GET /cam1 HTTP/1.0\r\nx-sessioncookie: a1b2c3\r\nAccept: application/x-rtsp-tunnelled\r\n\r\n";
        String post = "POST /cam1 HTTP/1.0\r\nx-sessioncookie: a1b2c3\r\nContent-Type: application/x-rtsp-tunnelled\r\n\r\n";
        List<Message> requests = new MessageParser().parseStream(get + "GET /cam1 HTTP/1.0\r\n\r\n" + post, true);

        com.normetro.core.Thread thread = com.normetro.core.Thread.create(this, "HttpSessionTest");
        ServerSocketChannel server = ServerSocketChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
        SocketChannel client = SocketChannel.open(server.getLocalAddress());
        TCPSocket socket = new TCPSocket(thread, this);
        socket.attach(server.accept());

        Class<?> cls = httpSessionClass();
        Object session = cls.getConstructor(com.normetro.core.Thread.class, Socket.class).newInstance(thread, socket);
        Method handleMessage = cls.getMethod("handleMessage", Message.class);
        for (Message request : requests)
            handleMessage.invoke(session, request);
        assertEquals("a1b2c3", cls.getMethod("getCookie").invoke(session));
        cls.getMethod("endSession").invoke(session);

        ByteArrayOutputStream received = new ByteArrayOutputStream();
        ByteBuffer buffer = ByteBuffer.allocate(1024);
        while (client.read(buffer) >= 0) {
            received.write(buffer.array(), 0, buffer.position());
            buffer.clear();
        }
        assertEquals("HTTP/1.0 200 OK\r\nConnection: close\r\nContent-Type: application/x-rtsp-tunneled\r\n\r\n"
            + "HTTP/1.0 500 Internal Server Error\r\n\r\n", received.toString("UTF-8"));
        client.close();
        server.close();
        thread.quit();
    }
}
