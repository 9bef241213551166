/*
 * Wraps a non-blocking DatagramChannel as a Socket that a ThreadSelector polls. connect opens the
 * channel, applies the stored buffer and reuse settings in configure, optionally binds and
 * connects it, then registers this object for reads. event then hands each received datagram to
 * the SocketListener. Setters only store values, so they take effect at the next connect, and
 * disconnect drops the channel, listener and receive buffer.
 */
package com.normetro.network;

import android.util.Log;

import com.normetro.core.SelectListener;
import com.normetro.core.ThreadSelector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

public class UDPSocket implements Socket, SelectListener {
	private final static String LOG_TAG = "UDPSocket";
	private static final int RX_BUFFER_SIZE = 16384;
	private static final int TX_BUFFER_SIZE = 16384;
	/**
	 * A datagram longer than the receive buffer is cut, since DatagramChannel.receive discards the
	 * bytes that do not fit.
	 */
	private static final int MAX_PACKET_SIZE = 16 * 1024;
	
	private ThreadSelector m_selector;
	private DatagramChannel m_channel;
	private SocketListener m_listener;
	private int m_txBufferSize;
	private int m_rxBufferSize;
	private int m_rxAppBufferSize;
	private boolean m_reuseAddress;
	private ByteBuffer m_rxBuffer;
	private long		m_createTime;
	
	public UDPSocket(com.normetro.core.Thread thread, SocketListener listener) {
		m_selector = thread.getSelector();
		m_listener = listener;
		m_channel = null;
		m_rxBuffer = null;
		m_txBufferSize = TX_BUFFER_SIZE;
		m_rxBufferSize = RX_BUFFER_SIZE;
		m_rxAppBufferSize = MAX_PACKET_SIZE;
		m_reuseAddress = false;
		m_createTime	= System.currentTimeMillis();
	}
	
	private void configure() throws IOException {
		m_channel.configureBlocking(false);
		m_channel.socket().setReuseAddress(m_reuseAddress);

		// We configure and query the system to ensure that the different
		// system capabilities are properly initialized
		m_channel.socket().setSendBufferSize(m_txBufferSize);
		m_channel.socket().setReceiveBufferSize(m_rxBufferSize);
		
		// Read back because the system may adjust the requested sizes, so the getters report the
		// sizes actually in effect.
		m_rxBufferSize = m_channel.socket().getReceiveBufferSize();
		m_txBufferSize = m_channel.socket().getSendBufferSize();

		// We reuse the same buffer
		if (m_rxBuffer == null)
			m_rxBuffer = ByteBuffer.allocate(m_rxAppBufferSize);
	}
	
	@Override
	public void attach(SocketChannel channel) throws IOException {
		throw new IOException("Operation not allowed");
	}
	
	@Override
	public void connect(InetSocketAddress localAddress, InetSocketAddress remoteAddress) throws IOException {
		try {
			if (m_channel != null) {
				// A second connect is only logged; the existing channel keeps its binding and
				// remote address.
				Log.d(LOG_TAG, "UDPSocket.connect: Socket already has a channel");
			}
			else {
				// Let's try to open and bind the channel
				m_channel = DatagramChannel.open();
				// Runs before bind so that SO_REUSEADDR is set before the socket takes its local
				// port.
				configure();

				// Bind to the local address
				if (localAddress != null)
					m_channel.socket().bind(localAddress);

				// UDP is connection less. But if we already know the remote address and wants to connect
				// to it, then we can initialize it
				if (remoteAddress != null)
					m_channel.connect(remoteAddress);

				// If everything is allright, we add the channel to the selector
				m_selector.addChannel(m_channel, this, SelectionKey.OP_READ);
			}
		}
		catch (IOException e) {
			Log.d(LOG_TAG, "UDPSocket.connect: "+e);
			// Something went wrong, try to cleanup
			disconnect();
			throw e;
		}
	}
	
	@Override
	public void disconnect() {
		if (m_channel != null) {
			try {
				m_selector.removeChannel(m_channel);
				m_channel.close();
			}
			catch (Exception e) {
				Log.d(LOG_TAG, "UDPSocket.disconnect: "+e);
			}
			finally {
				m_rxBuffer = null;
				m_listener = null;
				m_channel = null;
			}
		}
	}
	
	@Override
	public void event(SelectableChannel channel, int operationSet) {
		
		DatagramChannel datagramChannel = (DatagramChannel)channel; 
		
		if ((operationSet & SelectionKey.OP_READ) != 0) {
			
			try {
				// First we clear the buffer
				m_rxBuffer.clear();

				// Let's read the data
				InetSocketAddress addr = (InetSocketAddress) datagramChannel.receive(m_rxBuffer);

				// And flip the buffer to send it to the listener
				m_rxBuffer.flip();
				
				// Send it to the next guy...
				m_listener.readEvent(this, m_rxBuffer, addr);
			}
			catch (IOException e) {
				// Report the failure to the listener
				Log.d(LOG_TAG, "UDPSocket.event: "+e);
				// The channel stays open and registered after this report.
				m_listener.disconnectEvent(this, e);
			}
			catch (Exception e) {
				// Report the failure to the listener as an IOException
				Log.d(LOG_TAG, "UDPSocket.event: "+e);
				// Other runtime failures are wrapped so the listener handles one exception type.
				m_listener.disconnectEvent(this, new IOException(e.getMessage()));
			}
		}
	}
	
	@Override
	public long getCreateTime() {
		return m_createTime;
	}
	
	@Override
	public InetSocketAddress getLocalAddress() {
		return (m_channel == null ? null : (InetSocketAddress)m_channel.socket().getLocalSocketAddress());
	}
	
	@Override
	public InetSocketAddress getRemoteAddress() {
		return (m_channel == null ? null : (InetSocketAddress)m_channel.socket().getRemoteSocketAddress());
	}
	
	@Override
	public int getRxAppBufferSize() {
		return m_rxAppBufferSize;  
	}

	@Override
	public int getRxBufferSize() {
		return m_rxBufferSize;  
	}	

	@Override
	public int getTxAppBufferSize() {
		// send and sendTo write straight to the channel with no application transmit buffer, so 0
		// is reported and setTxAppBufferSize does nothing.
		return 0;
	}

	@Override
	public int getTxBufferSize() {
		return m_txBufferSize;  
	}
	
	public boolean isConnected() {
		return m_channel != null;
	}
	
	@Override
	public void send(ByteBuffer buffer) throws IOException {
		// Needs the remote address given to connect; in non-blocking mode the datagram may not be
		// sent if the system buffer is full.
		m_channel.write(buffer);
	}
	
	@Override
	public void sendTo(ByteBuffer buffer, SocketAddress address) throws IOException {
		m_channel.send(buffer, address);
	}
	
	@Override
	public void setListener(SocketListener listener) {
		m_listener = listener;  
	}

	@Override
	public void setReuseAddress(boolean reuseAddress) {
		m_reuseAddress = reuseAddress;  
	}
	
	@Override
	public void setRxAppBufferSize(int rxAppBufferSize) {
		m_rxAppBufferSize = rxAppBufferSize;  
	}
	
	@Override
	public void setRxBuffer(ByteBuffer buffer) {
		// configure keeps a buffer set here instead of allocating one of m_rxAppBufferSize bytes.
		m_rxBuffer = buffer;
	}
	
	@Override
	public void setRxBufferSize(int rxBufferSize) {
		// Reaches the system socket only at the next connect, where configure replaces it with the
		// granted size.
		m_rxBufferSize = rxBufferSize;  
	}
	
	@Override
	public void setShutdownMode(boolean shutdownMode) {}
	
	@Override
	public void setTxAppBufferSize(int txAppBufferSize) {}
	
	@Override
	public void setTxBufferSize(int txBufferSize) {
		m_txBufferSize = txBufferSize;  
	}
	
	@Override
	public String toString() {
		String s = null;
		if (m_channel != null)
			s = getClass().getName()+"[Selector: "+m_selector.toString()+", Bind address: "+m_channel.socket().getLocalSocketAddress()+"]";
		else
			s = getClass().getName()+"[Selector: "+m_selector.toString()+", No channel]"; 
		
		return s;
	}
}
