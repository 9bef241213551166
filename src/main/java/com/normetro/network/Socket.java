package com.normetro.network;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

/**
 * The Socket interface defines the base functionality of a Socket. It is implemented by the concrete socket types.
 * 
 */
public interface Socket {

	/**
	 * Attach an existing SocketChannel to the Socket. This method is called internally.
	 * 
	 * @param channel
	 *            Socket channel to attach.
	 * @throws IOException
	 *             Throws an IOException if the operation fails.
	 */
	public void attach( SocketChannel channel ) throws IOException;

	/**
	 * Connect the Socket with the specified remote address. This is call by the client when initiating a connection.
	 * 
	 * @param localAddress
	 *            Local address and port. Set to 'null' if any local address and port is OK.
	 * @param remoteAddress
	 *            Remote address and port.
	 * @throws IOException
	 *             Throws an IOException if the operation fails.
	 */
	public void connect( InetSocketAddress localAddress, InetSocketAddress remoteAddress ) throws IOException;

	/**
	 * Disconnect the socket. Everything in the Tx buffer is lost.
	 */
	public void disconnect();

	/**
	 * Get the creation time of the Socket.
	 * 
	 * @return Returns time that this socket was created by the network layer.
	 */
	public long getCreateTime();

	/**
	 * Get the local address of the Socket.
	 * 
	 * @return Returns the local address and port number of the Socket.
	 */
	public SocketAddress getLocalAddress();

	/**
	 * Get the remote address of the Socket.
	 * 
	 * @return Returns the remote address and port number of the Socket.
	 */
	public SocketAddress getRemoteAddress();

	/**
	 * Get the suggested read buffer size. This is used to determine the size of the buffer to create when writing to the buffer.
	 * 
	 * @return Returns the suggested buffer size. 
	 */
	public int getRxAppBufferSize();

	/**
	 * Get the configured receive buffer size.
	 * 
	 * @return Returns the buffer size.
	 */
	public int getRxBufferSize();

	/**
	 * Get the suggested write buffer size. This is used to determine the size of the buffer to create when writing to the buffer.
	 * 
	 * @return Returns the suggested buffer size.
	 */
	public int getTxAppBufferSize();

	/**
	 * Get the configured transmit buffer size.
	 * 
	 * @return Returns the buffer size.
	 */
	public int getTxBufferSize();

	/**
	 * Send the Tx buffer to the network.
	 * 
	 * @param txBuffer
	 *            Transmit buffer to send to the network.
	 * @throws BufferOverflowException
	 *             if the input data buffer is too large. In this case the txBuffer will still be empty. The application needs to send the
	 *             data with a network buffer of sufficient size.
	 * @throws IOException
	 *             Raised if an error occurred while attempting to send the data. The Socket is no longer valid. The Socket listener will
	 *             have been callback with the disconnectEvent.
	 */
	public void send( ByteBuffer txBuffer ) throws IOException;

	/**
	 * Send the Tx buffer to the network.
	 * 
	 * @param txBuffer
	 *            Transmit buffer to send to the network.
	 * @param remoteAddress
	 *            Remote address and port. TCP sockets ignore this parameter.
	 * @throws BufferOverflowException
	 *             if the input data buffer is too large. In this case the txBuffer will still be empty. The application needs to send the
	 *             data with a network buffer of sufficient size.
	 * @throws IOException
	 *             Raised if an error occurred while attempting to send the data. The Socket is no longer valid. The Socket listener will
	 *             have been callback with the disconnectEvent.
	 */
	public void sendTo( ByteBuffer txBuffer, SocketAddress remoteAddress ) throws IOException;

	/**
	 * Set the SocketListener for the Socket which will get callbacks when data is received.
	 * 
	 * @param listener
	 *            Object to callback when data is received from the network.
	 */
	public void setListener( SocketListener listener );

	/**
	 * Set the reuse address configuration option. Must be called before the socket is connected to have any effect.
	 * 
	 * @param reuseAddress
	 *            Set to 'true' to enable this option.
	 */
	public void setReuseAddress( boolean reuseAddress );

	/**
	 * Set the suggested read buffer size.
	 * 
	 * @param rxAppBufferSize
	 */
	public void setRxAppBufferSize( int rxAppBufferSize );

	/**
	 * Set the Rx data buffer for the socket.
	 * 
	 * @param rxBuffer
	 *            Receive data buffer to use.
	 */
	public void setRxBuffer( ByteBuffer rxBuffer );

	/**
	 * Set the Rx data buffer size.
	 * 
	 * @param rxBufferSize
	 *            RX buffer size in octets.
	 */
	public void setRxBufferSize( int rxBufferSize );

	/**
	 * Set the shutdown mode of the socket.
	 */
	public void setShutdownMode( boolean strict );

	/**
	 * Set the suggested write buffer size.
	 * 
	 * @param txAppBufferSize
	 */
	public void setTxAppBufferSize( int txAppBufferSize );

	/**
	 * Set the TX data buffer size.
	 * 
	 * @param txBufferSize
	 *            TX buffer size in octets.
	 */
	public void setTxBufferSize( int txBufferSize );
}
