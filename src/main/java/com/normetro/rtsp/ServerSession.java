package com.normetro.rtsp;

import com.normetro.network.Socket;
import com.normetro.rtsp.message.Message;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * The RTSP server towards the local player.
 */
public class ServerSession extends Session {
	public int m_nRxPkts;
	public int m_totalRxPkts;
	public int m_nRxFrames;
	public int m_nRxPktDropped;

	public ServerSession(com.normetro.core.Thread thread, Socket recvSocket, Socket sendSocket, RTSPListener listener,
			boolean interleaved) {
		super(thread, recvSocket, sendSocket, listener);
		m_interleaved = interleaved;
	}

	public void handleMessage(Message message, InetSocketAddress address) throws Exception {
	}

	public void sourceData(RTSPListener.RTPChannel chan, RTSPListener.ProtocolChannel protoChannel, ByteBuffer buffer) {
	}

	public void resetStats() {
	}
}
