/*
 * Answers HTTP requests on a tunnel socket. A GET gets a 200 response with "Connection: close" and
 * content type application/x-rtsp-tunneled. A POST gets no reply when it passes the checks. Both
 * must carry a non-empty x-sessioncookie header, whose value is kept for getCookie. Any other
 * method, or a missing or empty cookie, gets a 500 response instead. The header and message
 * factories are static and shared by all sessions.
 */
package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import com.normetro.http.HttpFactory;
import com.normetro.http.header.ExtensionHeader;
import com.normetro.http.header.Header;
import com.normetro.http.header.HeaderFactory;
import com.normetro.http.header.impl.ExtensionHeaderList;
import com.normetro.http.message.Message;
import com.normetro.http.message.MessageFactory;
import com.normetro.http.message.Request;
import com.normetro.http.message.Response;
import com.normetro.network.Socket;
import com.normetro.network.TCPSocket;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.text.ParseException;

public class HttpSession {
	private static final String LOG_TAG = "HttpSession";
	
    protected static HeaderFactory  m_headerFactory;
    protected static MessageFactory m_messageFactory;
    
    protected com.normetro.core.Thread m_thread;
    protected Socket m_socket;
    private String m_cookie;
    
public HttpSession(com.normetro.core.Thread thread, Socket socket) {
    init();
    m_thread = thread;
    m_socket = socket;
}

/**
 * Creates each factory only while it is still null, so every constructor can call this and the
 * factories are still created just once.
 */
protected static void init(){
	
    if (m_headerFactory == null) {
      HttpFactory httpFactory = HttpFactory.getInstance();
      m_headerFactory = httpFactory.createHeaderFactory();
    }
    if (m_messageFactory == null) {
      HttpFactory httpFactory = HttpFactory.getInstance();
      m_messageFactory = httpFactory.createMessageFactory();
    }
 }
  
  /**
   * Safe to call twice, from two threads at once; the socket is nulled so later sends fail with IOException.
   */
  public void endSession(){
	    Socket socket;
	    synchronized (this) {
	      socket = m_socket;
	      m_socket = null;
	    }
	    if (socket != null) {
	      Log.d(LOG_TAG, "Session.HttpSession: disconnecting local: " + socket.getLocalAddress() +
	             " remote: " + socket.getRemoteAddress());
	      socket.disconnect();
	    }
  }

  public String getCookie(){
	  return m_cookie;
  }
  
  public Socket getSocket() {
    return m_socket;
  }

  /**
   * Messages that are not requests are ignored.
   */
  public void handleMessage(Message message) throws IOException, ParseException {
    if (message instanceof Request) {
      Request request = (Request) message;
      Response response = null;
      try {
    String method = request.getMethod();
    if (method.equals("GET")) {
      response = m_messageFactory.createResponse(Response.OK, request);
      response.addHeader(m_headerFactory.createConnectionHeader("close"));
      response.addHeader(m_headerFactory.createContentTypeHeader("application",
          "x-rtsp-tunneled"));
    }
    else if (!method.equals("POST")) {
      Log.d(LOG_TAG,"HTTPSession: Invalid method: " + method);
      throw new IOException("Invalid method");
    }
    // The header is cast to ExtensionHeaderList and the value of its first item is taken; a failed
    // cast, like every other exception here, leads to the 500 response.
    Header sessionCookieHeader = request.getHeader("x-sessioncookie");
    if (sessionCookieHeader == null) {
      Log.d(LOG_TAG,"HTTPSession: Missing cookie header: x-sessioncookie");
      throw new IOException("Missing cookie header");
    }
    ExtensionHeaderList extensionHeaderList = (ExtensionHeaderList)sessionCookieHeader;
    ExtensionHeader extensionHeaderItem = (ExtensionHeader)extensionHeaderList.getFirst();
    m_cookie = extensionHeaderItem.getValue();
    if ((m_cookie == null) || (m_cookie.length() == 0)) {
      Log.d(LOG_TAG,"HTTPSession: No cookie found");
      throw new IOException("No cookie found");
    }
      }
      catch (Exception e) {
        // For a GET this replaces the 200 response that was already built.
        response = m_messageFactory.createResponse(Response.SERVER_INTERNAL_ERROR, request);
      }
      finally {
        // An IOException from send propagates to the caller of handleMessage.
        if (response != null)
          send(response);
      }
    }
  }

  /**
   * Throws only when the socket is null. It sends nothing when the socket is not a TCPSocket or is
   * not connected; otherwise it logs the whole encoded message and writes it as UTF-8 bytes.
   */
  protected void send(Message message) throws IOException {
    if (m_socket == null) {
      throw new IOException("HttpSession.send: Socket closed");
    }
    if (m_socket instanceof TCPSocket) {
      TCPSocket tcpSocket = (TCPSocket)m_socket;
      if (tcpSocket.isConnected()) {
        String encoded = message.encode();
        StringBuilder sb = new StringBuilder();
        sb.append("\n------------ Send to: ").append(tcpSocket.getRemoteAddress().getAddress().getHostAddress()).
        append(":").append(tcpSocket.getRemoteAddress().getPort()).
        append(" ------------------\n").append(encoded);
        Log.d(LOG_TAG,"HttpSession.send: " + sb.toString());
        byte[] encodedBytes = encoded.getBytes("UTF-8");
        ByteBuffer bb = ByteBuffer.wrap(encodedBytes);
        m_socket.send(bb);
      }
    }
  } 
}
