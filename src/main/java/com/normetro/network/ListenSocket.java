package com.normetro.network;

import android.util.Log;

import com.normetro.core.SelectListener;
import com.normetro.core.ThreadSelector;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;

/**
 * The ListenSocket class provides the functionality for accepting remote connections from network clients.
 *
 */
public class ListenSocket implements SelectListener {
	private static final String LOG_TAG = "ListenSocket";

	private ThreadSelector m_selector;
	private ListenSocketListener m_listener;
	private ServerSocketChannel m_channel;
	private boolean m_reuseAddress;

	/**
	 * Constructor
	 * 
	 * @param thread
	 *            Thread object associated with this object.
	 * @param listener
	 *            Specifies the object to callback for accept events.
	 */
	public ListenSocket( com.normetro.core.Thread thread, ListenSocketListener listener ) {
		m_selector = thread.getSelector();
		m_listener = listener;
		m_channel = null;
		m_reuseAddress = false;
	}

	/**
	 * Close the socket.
	 */
	public void close() {
		// The channel is removed from the selector before it is closed, so no further accept
		// events reach this object.
		try {
			if ( m_channel != null ) {
				m_selector.removeChannel( m_channel );
				m_channel.close();
			}
		} catch ( IOException ex ) {
            Log.d( LOG_TAG, "ListenSocket.close: " + ex );
		} finally {
			// All references are cleared even when closing fails. After this, a second open()
			// throws a NullPointerException because the selector is gone.
			m_channel = null;
			m_selector = null;
			m_listener = null;
		}
	}

	/**
	 * Called internally when an event (i.e connection accepted) occurs on the socket.
	 * 
	 * @param channel
	 *            Handle for this socket.
	 * @param ready
	 *            Contains bit-mapped indicator of the type of event that occurred.
	 */
	public void event( SelectableChannel channel, int ready ) {
		// Only accept readiness is handled. Other ready bits are ignored.
		if ( ( ready & SelectionKey.OP_ACCEPT ) != 0 ) {
			try {
				// On a non-blocking channel, accept() may return null when no connection is
				// pending, and the listener then receives null.
				SocketChannel client = ( (ServerSocketChannel)channel ).accept();

				m_listener.acceptEvent( this, client );
			} catch ( IOException ex ) {
                Log.d( LOG_TAG, "ListenSocket.event: " + ex );
			} catch ( SecurityException ex ) {
                Log.d( LOG_TAG, "ListenSocket.event: " + ex );
			}
		}
	}

	/**
	 * Open a listening socket.
	 * 
	 * @param localAddress
	 *            Local address to bind with the socket.
	 * @throws IOException
	 *             Raised if an error occurs while opening the socket.
	 */
	public void open( SocketAddress localAddress ) throws IOException {
		try {
			// A second open() only logs the message and keeps the existing binding. The new
			// address is ignored.
			if ( m_channel != null )
                Log.d( LOG_TAG, "ListenSocket.open: Socket already has a channel." );
			else {
				m_channel = ServerSocketChannel.open();
				// The reuse option must be set before bind() to take effect, which is why
				// setReuseAddress only matters before open.
				m_channel.socket().setReuseAddress( m_reuseAddress );
				m_channel.socket().bind( localAddress );
				// The channel has to be non-blocking before it can be registered with a selector.
				// Otherwise registration throws IllegalBlockingModeException.
				m_channel.configureBlocking( false );
				m_selector.addChannel( m_channel, this, SelectionKey.OP_ACCEPT );
			}

		} catch ( IOException ex ) {
            Log.d( LOG_TAG, "ListenSocket.open: " + ex );
			// close() clears the selector and listener, so after a failed open this instance can't
			// be reopened.
			close();
			throw ex;
		}
	}

	/**
	 * Set the reuse address configuration option. Must be called before socket is open to have any effect.
	 * 
	 * @param value
	 *            Set to 'true' to enable this option.
	 */
	public void setReuseAddress( boolean value ) {
		m_reuseAddress = value;
	}

	/**
	 * Gets a string object that represents this one.
	 * 
	 * @return Returns the string representation of this object.
	 */
	public String toString() {
		String s;

		// After close() the selector is null as well, and prints as null.
		if ( m_channel != null )
			s = getClass().getName() + "[Selector: " + m_selector + ", Bind address: "
					+ m_channel.socket().getLocalSocketAddress() + "]";
		else
			s = getClass().getName() + "[Selector: " + m_selector + ", No channel]";

		return s;
	}
}
