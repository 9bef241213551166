package com.normetro.network;

import android.util.Log;

import com.normetro.core.SelectListener;
import com.normetro.core.ThreadSelector;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.ByteChannel;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.SocketChannel;

/**
 * TCPSocket is a concrete implementation of the Socket interface. It is a container for a SocketChannel and is used to send and receive data over
 * the network using a connection oriented protocol.
 * 
 */
public class TCPSocket implements Socket, SelectListener {
	private static final String LOG_TAG = "TCPSocket";

	/**
	 * The default suggested application read size is 16 KB. The overflow send buffer size defaults
	 * to 64 KB, and the kernel buffers to 128 KB.
	 */
	private static final int MAX_PACKET_SIZE = 16384;
	private static final int RX_BUFFER_SIZE = 131072;
	private static final int TX_BUFFER_SIZE = 131072;
	private static final int OVERFLOW_BUFFER_SIZE = 65536;

	/**
	 * This 2-minute read timeout applies only to blocking reads. Once configure() makes the
	 * channel non-blocking, it has no effect.
	 */
	private static final int READ_TIMEOUT_MSEC = 120000; // set SO read timeout to 2 minutes

	private ThreadSelector m_selector;
	private SocketListener m_listener;
	private SocketChannel m_channel;
	private ByteBuffer m_rxBuffer;
	private ByteBuffer m_txBuffer;
	private int m_txBufferSize;
	private int m_rxBufferSize;
	private int m_rxAppBufferSize;
	private int m_txAppBufferSize;
	private boolean m_reuseAddress;

	private long m_createTime;
	private InetSocketAddress m_remoteAddress; // remote address

    /**
     * Constructor.
     *
     * @param thread
     *            Thread object associated with this object.
     * @param listener
     *            Specifies the object to callback for Rx events.
     */
    public TCPSocket( com.normetro.core.Thread thread, SocketListener listener ) {
        m_selector = thread.getSelector();
        m_listener = listener;
        m_channel = null;
        m_rxBuffer = null;
        m_txBuffer = null;
        m_txBufferSize = TX_BUFFER_SIZE;
        m_rxBufferSize = RX_BUFFER_SIZE;
        m_rxAppBufferSize = MAX_PACKET_SIZE;
        m_txAppBufferSize = OVERFLOW_BUFFER_SIZE;
        m_reuseAddress = false;
        m_createTime = System.currentTimeMillis();
    }

	/**
	 * Requires m_channel to be set. The socket buffer sizes are only hints, and the OS may round
	 * or cap them.
	 */
	private void configure() throws IOException {
		m_channel.socket().setSoTimeout( READ_TIMEOUT_MSEC );
		m_channel.configureBlocking( false );
		m_channel.socket().setReuseAddress( m_reuseAddress );
		m_channel.socket().setSendBufferSize( m_txBufferSize );
		m_channel.socket().setReceiveBufferSize( m_rxBufferSize );
				
		// reset the configured sizes to the defaults once they are applied to the socket
		m_rxBufferSize=TX_BUFFER_SIZE;
		// The sizes are reset after being applied, so getRx/TxBufferSize afterwards report the
		// defaults and not the applied values. The two constants are equal, so the crossed names
		// give the same result.
		m_txBufferSize=RX_BUFFER_SIZE;
				
		Log.d(LOG_TAG, LOG_TAG+"::RxBufferSize= "+m_rxBufferSize+" TxBufferSize= "+m_txBufferSize);

		// The buffer is allocated with the reset default size, not a size set through
		// setRxBufferSize. A buffer given earlier through setRxBuffer is kept.
		if ( m_rxBuffer == null )
			m_rxBuffer = ByteBuffer.allocate( m_rxBufferSize );
	}

    /**
     * Attach an existing SocketChannel to this object.
     *
     * @param channel Socket channel to attach to this instance.
     * @throws IOException Raised if an error occurs trying to attach the channel.
     */
    public void attach( SocketChannel channel ) throws IOException {
        try {
            if ( m_channel != null ) {
                Log.d( LOG_TAG, "TCPSocket.attach: Socket already has a channel" );
            }
            else {
                // The remote address is taken before configuring, so it stays available for
                // logging even if configure fails.
                m_remoteAddress = (InetSocketAddress) channel.socket().getRemoteSocketAddress();
                Log.d( LOG_TAG, "TCPSocket.attach: Connected to: " + m_remoteAddress );

                m_channel = channel;
                configure();
                // An accepted channel is already connected, so only read readiness is registered.
                m_selector.addChannel( m_channel, this, SelectionKey.OP_READ );
            }

        }
        catch ( IOException ex ) {
            Log.d( LOG_TAG, "TCPSocket.attach: " + ex );
            // On failure, disconnect() also drops the listener and selector, so this instance
            // can't be reused.
            disconnect();
            throw ex;
        }

    }

    /**
     * Connect the Socket with the specified remote address. This is call by the client when initiating a connection.
     * @param localAddress Local address and port to bind to. Set to 'null' if any local address and port is OK.
     * @param remoteAddress Remote address and port to connect to.
     * @throws IOException Raised if an error occurs trying to attach the channel.
     */
    public void connect( InetSocketAddress localAddress, InetSocketAddress remoteAddress ) throws IOException {
        try {
            if ( m_channel != null ) {
                Log.d( LOG_TAG, "TCPSocket.connect: Socket already has a channel" );
            }
            else {
                Log.d( LOG_TAG, "TCPSocket.connect: Connecting to: " + remoteAddress );
                m_remoteAddress = remoteAddress;

                m_channel = SocketChannel.open();

                // configure() makes the channel non-blocking before connect(), so connect()
                // returns at once and completion arrives as OP_CONNECT, unless it connected at once.
                configure();

                if ( localAddress != null ) {
                    // The bind must come before connect(). Binding after a connection has started
                    // fails.
                    m_channel.socket().bind( localAddress );
                }

                // The channel is registered before connect() starts, so the completion event isn't
                // missed.
                m_selector.addChannel( m_channel, this, SelectionKey.OP_CONNECT );
                // A connection made at once (as can happen to a local address) raises no OP_CONNECT,
                // so it is handled here as that event would be.
                if ( m_channel.connect( remoteAddress ) )
                    event( m_channel, SelectionKey.OP_CONNECT );

            }
        }
        catch ( IOException ex ) {
            Log.d( LOG_TAG, "TCPSocket.connect: " + ex );
            disconnect();
            throw ex;
        }
    }

	/**
	 * Disconnect the Socket. This will result in a FIN or RESET being sent to remote peer if no care is taken at the TCP level. This will
	 * cause the remote device to call its 'disconnectEvent' method. This method will never result in the local 'disconnectEvent' method
	 * being called.
	 */
	public void disconnect() {
		// The listener and selector are nulled when the channel is closed. Any later event, send
		// or toString that uses them throws a NullPointerException.
		if ( m_channel != null ) {
			try {
				m_selector.removeChannel( m_channel );

                if( null!=m_channel ) {
                    m_channel.close();
                }

			} catch ( IOException ex ) {
				Log.d( LOG_TAG, "TCPSocket.disconnect: " + ex );
			} finally {
                m_channel = null;
                m_rxBuffer = null;
                m_txBuffer = null;
                m_listener = null;
                m_selector = null;
            }
		}
	}

    /**
     * Called internally from the Selector thread when a network event on the channel occurs.
     * @param channel Channel that has a network event.
     * @param ready Bit mask of the events that occurred. Possible values are:
     * <ul>
     * <li>SelectionKey.OP_READ</li>
     * <li>SelectionKey.OP_WRITE</li>
     * <li>SelectionKey.OP_CONNECT</li>
     * <li>SelectionKey.OP_ACCEPT</li>
     * </ul>
     */
    public void event( SelectableChannel channel, int ready ) {
        SocketChannel socket = (SocketChannel) channel;

        try {
            // check for overflow
            if ( ( ready & SelectionKey.OP_WRITE ) != 0 ) {
                if ( m_txBuffer != null ) {
                    ((Buffer) m_txBuffer).flip();
                    getByteChannel().write( m_txBuffer );

                    if ( m_txBuffer.remaining() == 0 ) {
                        m_txBuffer = null;
                        // Once the backlog is empty, write interest is dropped. Otherwise the
                        // selector would report writable continually.
                        m_selector.modifyChannel( m_channel, SelectionKey.OP_READ );
                        Log.d( LOG_TAG, "TCPSocket.event: Buffer overflow end" );
                    }
                    else {
                        m_txBuffer.compact();
                    }
                }
            }

            if ( ( ready & SelectionKey.OP_CONNECT ) != 0 ) {
                // finishConnect() throws if the connection was refused. That lands in the
                // IOException handler, which reports disconnectEvent to the listener.
                socket.finishConnect();
                m_selector.modifyChannel( channel, SelectionKey.OP_READ );
                m_listener.connectEvent( this );
            }
            else if ( ( ready & SelectionKey.OP_READ ) != 0 ) {
                ByteChannel byteChannel = getByteChannel();
                switch ( byteChannel.read( m_rxBuffer ) ) {
                // A -1 result means the peer closed its side. The listener is told before
                // disconnect() nulls m_listener.
                case -1: // connection closed. No more operations based on this socket are valid
                    Log.d( LOG_TAG, "TCPSocket.event: Socket closed" );
                    m_listener.disconnectEvent( this, new IOException( "Socket closed" ) );
                    disconnect();
                    break;
                case 0: // nothing to process
                    // A zero-byte read with no room left means a buffer given through setRxBuffer
                    // had none; a full buffer the listener leaves unconsumed ends the connection below.
                    if ( m_rxBuffer.remaining() == 0 ) {
                        Log.d( LOG_TAG, "TCPSocket.event: Rx buffer is full" );
                    }

                    break;
                default: // data read - process it
                    ((Buffer) m_rxBuffer).flip();
                    m_listener.readEvent( this, m_rxBuffer, (InetSocketAddress) m_channel.socket().getRemoteSocketAddress() );

                    // The listener may have called disconnect(), which nulls m_rxBuffer.
                    if ( m_rxBuffer == null ) // did user delete it?
                        break;

                    // when m_rxBuffer.position() is equal to zero, nothing was consumed
                    if ( m_rxBuffer.position() == 0 ) {
                        if ( m_rxBuffer.limit() == m_rxBuffer.capacity() ) { // no consumption and buffer is full - error condition
                            Log.d( LOG_TAG, "TCPSocket.event: error. nothing consumed and buffer full" );
                            // no further read can complete the message, so the connection ends
                            throw new IOException( "Rx buffer is full" );
                        }
                        // no full packet in the buffer yet - keep the data and append further reads after it
                        ((Buffer) m_rxBuffer).position( m_rxBuffer.limit() );
                        ((Buffer) m_rxBuffer).limit( m_rxBuffer.capacity() );
                        break;
                    }

                    // some data consumed, check if we need to compact the buffer
                    if ( m_rxBuffer.position() == m_rxBuffer.limit() ) {
                        ((Buffer) m_rxBuffer).position( 0 );
                        ((Buffer) m_rxBuffer).limit( m_rxBuffer.capacity() );
                    }
                    else {
                        // compact() moves the unread bytes to the front and leaves the buffer in
                        // write mode for the next read.
                        m_rxBuffer.compact();
                    }
                }
            }
        }
        catch ( IOException ex ) {
            Log.d( LOG_TAG, "TCPSocket.event: Disconnected" );

            m_listener.disconnectEvent( this, ex );
            disconnect();
        }
        catch ( Exception ex ) {
            Log.d( LOG_TAG, "TCPSocket.event: Disconnected: " + ex );
            ex.printStackTrace();

            m_listener.disconnectEvent( this, new IOException( ex.getClass().toString() ) );
            disconnect();
        }
    }

	public ByteChannel getByteChannel() {
		return m_channel;
	}

    /**
     * Get the creation time of the Socket.
     *
     * @return Returns time that this socket was created by the network layer.
     */
    public long getCreateTime() {
		return m_createTime;
	}

    public InetSocketAddress getLocalAddress() {
		return ( m_channel == null ) ? null : (InetSocketAddress) m_channel.socket().getLocalSocketAddress();
	}

	public InetSocketAddress getRemoteAddress() {
		return m_remoteAddress;
	}

    public int getRxAppBufferSize() {
		return m_rxAppBufferSize;
	}

    public int getRxBufferSize() {
		return m_rxBufferSize;
	}

	public SocketChannel getSocketChannel() {
		return m_channel;
	}

    public int getTxAppBufferSize() {
		return m_txAppBufferSize;
	}

    public int getTxBufferSize() {
		return m_txBufferSize;
	}

	public boolean isConnected() {
		return ( m_channel == null ) ? false : m_channel.isConnected();
	}

    public void send( ByteBuffer txBuffer ) throws IOException, BufferOverflowException {
        try {
            if ( m_channel == null ) {
                Log.d( LOG_TAG, "TCPSocket.send: Socket is closed" );
            }
            else if ( m_channel.isConnected() == false ) {
                Log.d( LOG_TAG, "TCPSocket.send: Socket is not connected" );
            }
            else {
                if ( m_txBuffer == null ) {
                    // Data is written directly only when nothing is queued. With a backlog, new
                    // data goes behind it so the byte order is kept.
                    getByteChannel().write( txBuffer );
                }

                if ( txBuffer.remaining() != 0 ) {
                    if ( m_txBuffer == null ) {
                        Log.d( LOG_TAG, "TCPSocket.send: Buffer overflow start" );

                        // keep the unsent data in an overflow buffer until the channel is writable
                        m_txBuffer = ByteBuffer.allocate( m_txAppBufferSize );
                    }

                    m_txBuffer.put( txBuffer );
                    m_selector.modifyChannel( m_channel, SelectionKey.OP_WRITE | SelectionKey.OP_READ );
                }

                ((Buffer) txBuffer).clear();
            }

        }
        catch ( BufferOverflowException ex ) {
            Log.d( LOG_TAG, "TCPSocket.send: Network buffer overflow: " + ex );
            throw ex;
        }
        catch ( IOException ex ) {
            Log.d( LOG_TAG, "TCPSocket.send" );

            // The listener is notified before disconnect() clears it, and the exception is then
            // rethrown to the caller.
            m_listener.disconnectEvent( this, new IOException( "IOException in TCPSocket.send" ) );
            disconnect();

            throw ex;
        }
    }

    public void sendTo( ByteBuffer txBuffer, SocketAddress socketAddress ) throws IOException, BufferOverflowException {
        // TCP ignores the address and sends on the connected channel.
        send( txBuffer );
    }


    public void setListener( SocketListener listener ) {
        m_listener = listener;
    }

    public void setReuseAddress( boolean value ) {
        m_reuseAddress = value;
    }

    public void setRxAppBufferSize( int bytes ) {
        m_rxAppBufferSize = bytes;
    }

    public void setRxBuffer( ByteBuffer buffer ) {
        Log.d( LOG_TAG, "TCPSocket.setRxBuffer: buffer capacity=" + buffer.capacity() );
        m_rxBuffer = buffer;
    }

    public void setRxBufferSize( int bytes ) {
        Log.d( LOG_TAG, "TCPSocket.setRxBufferSize: buffer size=" + bytes );
        m_rxBufferSize = bytes;
    }

    public void setShutdownMode( boolean strict ) {
        // no-op for TCP sockets
    }

    public void setTxAppBufferSize( int bytes ) {
        m_txAppBufferSize = bytes;
    }

    public void setTxBufferSize( int bytes ) {
        m_txBufferSize = bytes;
    }

    public String toString() {
		String s;

		if ( m_channel != null )
			s = getClass().getName() + "[Selector: " + m_selector + ", Bind address: "
					+ m_channel.socket().getLocalSocketAddress() + ", Remote address: "
					+ m_channel.socket().getRemoteSocketAddress() + "]";
		else
			s = getClass().getName() + "[Selector: " + m_selector + ", No channel]";

		return s;
	}
}
