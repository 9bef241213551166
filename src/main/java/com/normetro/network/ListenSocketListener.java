package com.normetro.network;

import java.nio.channels.SocketChannel;

/**
 * Implement ListenSocketListener to get connect accept notifications from a listen socket. The 'acceptEvent' method
 * will be called for all connect accept events for the listen socket.
 * 
 */
public interface ListenSocketListener {

	/**
	 * Called when a client has connected to the server.
	 * 
	 * @param socket
	 *            Listen socket instance that had a connect.
	 * @param channel
	 *            Client channel that is connected.
	 */
	public void acceptEvent( ListenSocket socket, SocketChannel channel );
}
