package com.normetro.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

/**
 * Implement SocketListener to get Rx event notifications from the socket.
 * 
 */
public interface SocketListener {

	/**
	 * Called when a Socket connection has been established.
	 * 
	 * @param socket
	 *            Instance of the Socket object that received data.
	 */
	public void connectEvent( Socket socket );
	
	/**
	 * Called when a Socket connection has been lost. This could be due to the remote side closing the connection
	 * or to a network failure.
	 * 
	 * @param socket
	 *            Instance of the Socket object that received data.
	 * @param ex
	 *            I/O exception that was raised when connection was lost.
	 */
	public void disconnectEvent( Socket socket, IOException ex );
	
	/**
	 * Called when data is received on the socket. Since TCP is a stream based protocol, this type of socket
	 * can get data in partial chunks or multiple messages in 1 chunk. If the buffer is not completely depleted 
	 * the data will 'remain' in the buffer for the next callback.
	 * 
	 * @param socket
	 *            Instance of the Socket object that received data.
	 * @param buffer
	 *            Data received from the socket. Callback will have set the buffer position in the read mode. Caller
	 *            should not call buffer.flip() itself. Once the data is processed buffer should be cleared or compacted.
	 *            The position of this buffer should not be changed without calling flip as this will mess up the pointers.
	 * @param remoteAddress
	 *            Network address of the remote device that sent the packet.
	 */
	public void readEvent( Socket socket, ByteBuffer buffer, InetSocketAddress remoteAddress );
}
