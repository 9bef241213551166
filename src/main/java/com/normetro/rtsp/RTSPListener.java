package com.normetro.rtsp;

import com.normetro.rtsp.message.Request;

import java.nio.ByteBuffer;

/**
 * Implement RTSPListener to follow an RTSP session: its description, its setup, its start and end,
 * the commands it receives and the media it carries.
 */
public interface RTSPListener {

	/**
	 * The media stream a packet belongs to.
	 */
	public enum RTPChannel { AUDIO, VIDEO }

	/**
	 * Whether a packet is media (RTP) or its control report (RTCP).
	 */
	public enum ProtocolChannel { RTP, RTCP }

	/**
	 * Called for each media packet the session receives.
	 *
	 * @param session
	 *            Session that received the packet.
	 * @param chan
	 *            Stream the packet belongs to.
	 * @param protoChannel
	 *            RTP or RTCP.
	 * @param buffer
	 *            The packet, from its position to its limit.
	 */
	public void rtspData(Session session, RTPChannel chan, ProtocolChannel protoChannel, ByteBuffer buffer);

	/**
	 * Called when a started session receives a command (PLAY, PAUSE) to pass on.
	 */
	public void rtspSessionCommandReceived(Session src, Request msg);

	/**
	 * Called when the session has read the description (SDP) of its source into its properties.
	 */
	public void rtspSessionDescriptionAvailable(Session src);

	/**
	 * Called when the session must describe its media and has no properties to do it from yet.
	 */
	public void rtspSessionDescriptionNeeded(Session src);

	/**
	 * Called once when the session has ended.
	 */
	public void rtspSessionEnded(Session src);

	/**
	 * Called when every track of the session is set up.
	 */
	public void rtspSessionSetupCompleted(Session session);

	/**
	 * Called when the session has started: its source answered, or its player sent the first PLAY.
	 */
	public void rtspSessionStarted(Session session);
}
