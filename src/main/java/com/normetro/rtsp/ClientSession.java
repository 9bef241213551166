package com.normetro.rtsp;

import com.normetro.network.Socket;
import com.normetro.rtsp.message.Message;
import com.normetro.rtsp.message.Request;

/**
 * The RTSP client towards the camera relay.
 */
public class ClientSession extends Session {

	public ClientSession(com.normetro.core.Thread thread, Socket recvSocket, Socket sendSocket, RTSPListener listener,
			boolean interleaved, boolean httpMode, String addr, int port) {
		super(thread, recvSocket, sendSocket, listener);
		m_interleaved = interleaved;
	}

	public void startClientSession(String url, String user, String password) throws Exception {
	}

	public void startPlay() {
	}

	public void sendCommand(Request request) {
	}

	public void handleMessage(Message message) throws Exception {
	}

	public boolean ValidChannelID(byte channel) {
		return false;
	}

	public String GetErrorCode() {
		return null;
	}

	public boolean waiting4HTTPresponse() {
		return false;
	}

	public void handleHttpResponse(int statusCode, com.normetro.http.message.Message message) {
	}
}
