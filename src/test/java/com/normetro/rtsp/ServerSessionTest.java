/*
 * Feeds a ServerSession hand-built RTP and RTCP packets on the video and audio channels, then
 * checks its packet, frame and drop counters before and after resetStats. The test class is its
 * own ThreadListener, so it can create the session's thread.
 */
package com.normetro.rtsp;

import static org.junit.Assert.*;

import com.normetro.core.Thread;
import com.normetro.core.ThreadListener;
import com.normetro.network.UDPSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;

@RunWith(RobolectricTestRunner.class)
public class ServerSessionTest implements ThreadListener {
	public void threadBegin(Thread thread) {}
	public boolean threadQuit(Thread thread) { return true; }
	public void threadEnd(Thread thread) {}

	/**
	 * Builds a 20-byte packet with zeroed payload: byte 0 is 0x80 (version 2), byte 1 holds the
	 * marker bit over payload type 96, and bytes 2-3 hold the sequence number.
	 */
	static ByteBuffer rtp(int seq, boolean marker) {
		ByteBuffer packet = ByteBuffer.allocate(20);
		packet.put(0, (byte) 0x80).put(1, (byte) ((marker ? 0x80 : 0) | 96)).putShort(2, (short) seq);
		return packet;
	}

	/** The stats that the bridge's timer reads: RTP packets, video frames by their marker bit, and the gaps in each track's sequence (across its wrap) as drops. */
	@Test
	public void countsPacketsFramesAndDrops() throws Exception {
		Thread thread = Thread.create(this, "ServerSessionTest");
		ServerSession session = new ServerSession(thread, new UDPSocket(thread, null), null, null, false);
		session.sourceData(RTSPListener.RTPChannel.VIDEO, RTSPListener.ProtocolChannel.RTP, rtp(65534, false));
		session.sourceData(RTSPListener.RTPChannel.VIDEO, RTSPListener.ProtocolChannel.RTP, rtp(65535, true));
		session.sourceData(RTSPListener.RTPChannel.AUDIO, RTSPListener.ProtocolChannel.RTP, rtp(7, true));
		session.sourceData(RTSPListener.RTPChannel.VIDEO, RTSPListener.ProtocolChannel.RTCP, rtp(100, true));
		session.sourceData(RTSPListener.RTPChannel.VIDEO, RTSPListener.ProtocolChannel.RTP, rtp(2, true));
		session.sourceData(RTSPListener.RTPChannel.AUDIO, RTSPListener.ProtocolChannel.RTP, rtp(8, false));
		// Six calls give five RTP packets, since the RTCP one is left out. Video markers at 65535
		// and 2 give two frames. Video jumps from 65535 to 2 across the wrap, skipping 0 and 1,
		// which counts as two drops; audio 7 to 8 drops none.
		assertArrayEquals(new int[] { 5, 5, 2, 2 }, new int[] { session.m_nRxPkts, session.m_totalRxPkts, session.m_nRxFrames, session.m_nRxPktDropped });
		session.resetStats();
		// The interval counters return to zero while the running total keeps its 5.
		assertArrayEquals(new int[] { 0, 5, 0, 0 }, new int[] { session.m_nRxPkts, session.m_totalRxPkts, session.m_nRxFrames, session.m_nRxPktDropped });
		thread.quit();
	}
}
