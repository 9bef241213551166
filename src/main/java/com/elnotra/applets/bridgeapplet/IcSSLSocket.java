package com.elnotra.applets.bridgeapplet;

import android.content.Context;
import android.util.Log;

import com.elnotra.icontrolweb.R;
import com.normetro.network.Socket;
import com.normetro.network.SocketListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketTimeoutException;
import java.nio.Buffer;
import java.nio.BufferOverflowException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.security.KeyStore;

import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * SSL socket for the NormeTro network layer, backed by a blocking
 * java.net socket and a receive thread.
 */
public class IcSSLSocket implements Socket, Runnable
{
	private final static String LOG_TAG = "BridgeSSLSocket";
	private static Context mContext = null;
	static SSLSocketFactory mSSLSocketFactory = null;
	java.net.Socket mJavaSocket = null;
	Thread mReceiveThread = null;
	boolean m_done = true;
	boolean m_disconnectNotified = false;
	long numTxBytes = 0;
	InputStream m_is = null;
	OutputStream m_os = null;
	boolean doLog = false;
	
	private static final int TX_BUFFER_SIZE = (128 * 1024),
				RX_BUFFER_SIZE = (128 * 1024),
				MAX_PACKET_SIZE = 16384,
				OVERFLOW_BUFFER_SIZE = (MAX_PACKET_SIZE * 4);
	
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Create an unconnected socket with the default buffer sizes
	///////////////////////////////////////////////////////////////////////////////////////////////
	public IcSSLSocket(com.normetro.core.Thread thread, SocketListener listener)
	{
		mThread = thread;
		m_listener = listener;
		m_rxBuffer = null;
		m_txBuffer = null;
		m_txBufferSize = TX_BUFFER_SIZE;
		m_rxBufferSize = RX_BUFFER_SIZE;
		m_rxAppBufferSize = MAX_PACKET_SIZE;
		m_txAppBufferSize = OVERFLOW_BUFFER_SIZE;
		m_reuseAddress = true;
		m_createTime = System.currentTimeMillis();
		mJavaSocket = null;
		mReceiveThread = null;
		m_done = true;
		m_disconnectNotified = false;
		m_is = null;
		m_os = null;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Create a secure socket factory trusting the bundled certificates
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static SSLSocketFactory newSslSocketFactory() throws AssertionError {
	    if (mContext == null)
	        throw new AssertionError("Context must be set before using IcSSLSocket");

	    try {
	        // Get an instance of the Bouncy Castle KeyStore format
	        KeyStore trusted = KeyStore.getInstance("BKS");
	        
	        // Get the raw resource, which contains the keystore with your trusted certificates (root and any intermediate certs)
	        InputStream in = mContext.getResources().openRawResource(R.raw.cacerts);
	        try {
	            // Initialize the keystore with the provided trusted certificates
	            // Also provide the password of the keystore
	            trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
	        } finally {
	            in.close();
	        }

	        // Pass the keystore to the SSLSocketFactory. The factory is responsible
	        // for the verification of the server certificate.
	        SSLSocketFactory factory = new SSLSocketFactory(trusted);

	        // Require the host name to match the one in the certificate.
	        factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
	        return factory;
	    } catch (Exception e) {
	        // Any keystore or factory failure is rethrown as an AssertionError, not an
	        // IOException. connect() callers therefore see an Error, not a checked exception.
	        throw new AssertionError(e);
	    }
	}  
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Notify the socket listener once that we have disconnected
	///////////////////////////////////////////////////////////////////////////////////////////////
	private void notifyDisconnected(IOException e)
	{
		if (m_disconnectNotified)
		{
			if (doLog) {
				Log.d(LOG_TAG, "notifyDisconnected early return, already sent");
			}
			return;
		}
		if (doLog) {
			Log.d(LOG_TAG, "notifyDisconnected");
		}
		// The flag is set before the event is posted, so the listener gets at most one
		// disconnectEvent per connection. connect() clears the flag for the next connection.
		m_disconnectNotified = true;
		try
		{
			mThread.invokeAsync(
					m_listener,
					"disconnectEvent",
					new Class[] { Socket.class, IOException.class },
					new Object[] { this, e });
		}
		catch (IOException ex)
		{
			Log.e (LOG_TAG, "notifyDisconnected caught "+ex, ex);
		}		
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Set the application context to use
	///////////////////////////////////////////////////////////////////////////////////////////////
	public static void setContext(Context context) throws AssertionError {
		mContext = context;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Wait for the socket receive thread to exit. This is called on shutdown.
	///////////////////////////////////////////////////////////////////////////////////////////////
    private void stopThread()
    {
		m_done = true;
		if (mReceiveThread != null)
		{
			try
			{
				// The join is bounded, so shutdown never waits more than 500 ms. If the reader is
				// still blocked, the thread is dropped while still alive and exits on its own
				// after its next read returns.
				mReceiveThread.join(500);
			}
			catch (InterruptedException e)
			{
				if (doLog) {
					Log.e(LOG_TAG, "connect caught "+e, e);
				}
			}
			mReceiveThread = null;
		}
    }
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Attaching an existing channel is not supported.
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void attach(SocketChannel channel) throws IOException {
        Log.e(LOG_TAG, "IcSSLSocket attach not valid usage");
        throw new IOException("Invalid usage");
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Method called by the network library to connect to the specified endpoint host and port.	
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void connect(InetSocketAddress bindAddress,
			InetSocketAddress endpointAddress) throws IOException 
	{
		if (doLog) {
			Log.d(LOG_TAG, "connect to "+endpointAddress.getHostName()+":"+endpointAddress.getPort());
		}
        if (m_listener == null)
        {
        	throw new IOException ("Null SocketListener");
        }

        /////////////////////////////////////////////////////////////////
        // Start by closing the connection and its receiver thread (if any)
        /////////////////////////////////////////////////////////////////
        disconnect();

        ////////////////////////////////////////
        // Create and connect
        ////////////////////////////////////////
    	if (mSSLSocketFactory == null) {
    		mSSLSocketFactory = newSslSocketFactory();
        	if (doLog) {
    			Log.d(LOG_TAG, "Created IcSSLSocket");
    		}
    	}
		mJavaSocket = mSSLSocketFactory.createSocket();
		mJavaSocket.setReceiveBufferSize(m_rxBufferSize);
		// This 10 s read timeout makes read() in run() wake up periodically with a
		// SocketTimeoutException. That lets the loop notice m_done, and it is what lets
		// stopThread's 500 ms join usually succeed.
		mJavaSocket.setSoTimeout(10000);
		mJavaSocket.setReuseAddress(m_reuseAddress);
		// Binding to a null address lets the system pick a local address and port.
		mJavaSocket.bind(bindAddress); // bindAddress may be null, in which case lets a random one be picked.
		mJavaSocket.connect(endpointAddress);
		// Its host name is the one the server's certificate must hold (checked in run and send).
		m_remoteAddress = endpointAddress;
        m_is = mJavaSocket.getInputStream();
        m_os = mJavaSocket.getOutputStream();
        // If either stream is missing, the partly opened socket is closed before throwing.
        if (m_is == null || m_os == null) {
        	disconnect();
        	throw new IOException ("Unable to get input/output stream");
        }
		// allocate the recv buffer and kick the receiver
        m_rxBuffer = ByteBuffer.allocate(m_rxBufferSize);
		numTxBytes = 0;
		// The flags are reset only after the streams exist, because run() exits at once when
		// m_done is set or m_is is null.
		m_done = false;
		m_disconnectNotified = false;
        mReceiveThread = new Thread(this);
        mReceiveThread.start();
		mThread.invokeAsync(
					m_listener,
					"connectEvent",
					new Class[] { Socket.class },
					new Object[] { this });
	}

	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Method called by the network library to disconnect from endpoint.
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void disconnect()
	{
		if (doLog) {
			Log.d (LOG_TAG, "disconnect()");
		}
		// As for a TCPSocket, a disconnect asked for here reports no disconnectEvent: closing the
		// socket makes the blocked read fail, and the receive thread's notify is suppressed.
		m_disconnectNotified = true;
		
		// Always make sure that m_done gets set first in case the read loop
		// is ready to start another SSLread. 
		m_done = true;
		// Wait for the recv thread to exit if it hasn't already
		stopThread();
		if (doLog) {
			Log.d (LOG_TAG, "finished stopThread()");
		}
		if (m_is != null) {
			try {
				m_is.close();
				m_is = null;
			} catch (IOException e) {
			}
		}
		if (m_os != null) {
			try {
				m_os.close();
				m_os = null;
			} catch (IOException e) {
			}
		}
		if (mJavaSocket != null) {
			try {
				mJavaSocket.close();
				mJavaSocket = null;
			} catch (IOException e) {
			}
		}
	}
	
	@Override
	public long getCreateTime()
	{
		return m_createTime;
	}
	
	@Override
	public SocketAddress getLocalAddress()
	{
		return mJavaSocket == null ? null : mJavaSocket.getLocalSocketAddress();
	}
	
	@Override
	public SocketAddress getRemoteAddress()
	{
		return mJavaSocket == null ? null : mJavaSocket.getRemoteSocketAddress();
	}
	
	@Override
	public int getRxAppBufferSize()
	{
		return m_rxAppBufferSize;
	}
	
	@Override
	public int getRxBufferSize()
	{
		return m_rxBufferSize;
	}
	
	@Override
	public int getTxAppBufferSize()
	{
		return m_txAppBufferSize;
	}
	
	@Override
	public int getTxBufferSize()
	{
		return m_txBufferSize;
	}
	
	public boolean isConnected()
	{
		return mJavaSocket == null ? false : mJavaSocket.isConnected();
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Receive thread: reads until m_done is set and hands the data to the listener.
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void run() 
	{
	    String lastExceptionMsg = "Normal termination";
	    int numread;
	    byte[] tempBuffer = new byte[MAX_PACKET_SIZE];
	    
		try
		{
			// Nothing is read before the server's certificate is found to hold the host name
			// connected to. The factory checks this in its connectSocket, but not on a socket it
			// creates unconnected, as connect() takes it.
			mSSLSocketFactory.getHostnameVerifier().verify(m_remoteAddress.getHostString(), (SSLSocket) mJavaSocket);
		}
		catch (Exception e)
		{
			Log.e(LOG_TAG,"run caught "+e);
			lastExceptionMsg = e.toString();
			m_done = true;
		}
		while (!m_done && m_is != null) 
		{
			try
			{
				// No more is read than the receive buffer has room for, so nothing read is lost
				// while the listener leaves data unconsumed. A full buffer that the listener
				// consumes nothing of can never be read into again, and ends the connection.
				if (!m_rxBuffer.hasRemaining()) {
					throw new IOException("Receive buffer full");
				}
				numread = m_is.read(tempBuffer, 0, Math.min(MAX_PACKET_SIZE, m_rxBuffer.remaining()));
				// A return of -1 means end of stream from the peer. The loop ends and the listener
				// gets a disconnectEvent carrying this message.
				if (numread == -1) {
					// Handle this the same as a connection reset exception
					m_done = true;
					lastExceptionMsg = "Connection reset by remote";
					break;
				} else if (numread == 0) {
					continue;
				}
				try {
					// The buffer is allocated once per connect and sized by m_rxBufferSize (128
					// KiB by default); the read above fits in what is left of it.
					m_rxBuffer.put(tempBuffer, 0, numread);
				} catch (BufferOverflowException e) {
					Log.e(LOG_TAG,"run() m_rxBuffer.put caught "+e);					
				}
				try
				{
					// Call the callback with a flipped version of our Receive Buffer
					((Buffer)m_rxBuffer).flip();
					// Once m_done is set, no further readEvent is delivered, even if data was
					// already read. This avoids handing data to the listener after a disconnect
					// has begun.
					if (!m_done && m_listener != null)
					{
						m_listener.readEvent(this, m_rxBuffer, (InetSocketAddress) getRemoteAddress());
					}
					// The flip/compact pair keeps any bytes the listener did not consume at the
					// front of the buffer, ahead of the next read. For example, 300 bytes read and
					// 200 consumed leaves 100 bytes at position 0, with the buffer back in write
					// mode.
					m_rxBuffer.compact();
				}
				catch (Exception e2)
				{
					// If the listener throws, the connection is ended: the loop stops and the
					// exception text becomes the disconnect reason.
					Log.e(LOG_TAG,"m_listener.readEvent caught "+e2);					
					lastExceptionMsg = e2.toString();
					m_done = true;
				}
			}
			catch (SocketTimeoutException e)
			{
				// No data available..keep looping
				continue;
			}
			catch (IOException e)
			{
				Log.e(LOG_TAG,"run caught IOException "+e);
				lastExceptionMsg = e.toString();
				m_done = true;
			}
			catch (Exception e)
			{
				Log.e(LOG_TAG,"run caught Exception "+e);
				lastExceptionMsg = e.toString();
				m_done = true;				
			} 
		}
		notifyDisconnected(new IOException (lastExceptionMsg));
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// Method called by the network library when data is to be sent.	
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void send(ByteBuffer payload) throws IOException 
	{
		if (mJavaSocket == null || !mJavaSocket.isConnected() || m_os == null)
		{
			// Socket hasn't been connected yet, so no point in sending data
			return;
		}
		int remaining = payload.remaining();
		if (doLog) {
			Log.d(LOG_TAG,"send len="+remaining);
		}
		// The first data sent on this connection goes out in 100 byte chunks, and only once the
		// server's certificate is found to hold the host name connected to (see run).
		if (numTxBytes == 0)
		{
			mSSLSocketFactory.getHostnameVerifier().verify(m_remoteAddress.getHostString(), (SSLSocket) mJavaSocket);
			int numsent = 0;
			int numtosend;
			while (numsent < remaining) 
			{
				numtosend = Math.min(100, remaining-numsent);
				// Writing through payload.array() requires a heap buffer with an accessible
				// backing array. The offset uses position() without adding arrayOffset().
				m_os.write(payload.array(), payload.position()+numsent, numtosend);
				m_os.flush();
				numsent += numtosend;
			}
		} else {
			m_os.write(payload.array(), payload.position(), payload.remaining());
    		m_os.flush();
		}
		((Buffer)payload).clear();
    	numTxBytes += remaining;
	}
	
	///////////////////////////////////////////////////////////////////////////////////////////////
	// We only support one outstanding endpoint. so ignore the endpoint parameter.	
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void sendTo(ByteBuffer payload, SocketAddress destination)
			throws IOException
	{
		send(payload);
	}

	///////////////////////////////////////////////////////////////////////////////////////////////
	// Method called by the network library to set the listener.	
	///////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void setListener(SocketListener listener) 
	{
		m_listener = listener;
	}

	
	@Override
	public void setReuseAddress(boolean reuse) {
		m_reuseAddress = reuse;
	}
	
	@Override
	public void setRxAppBufferSize(int size)
	{
		m_rxAppBufferSize = size;
	}

	@Override
	public void setRxBuffer(ByteBuffer buffer)
	{
		m_rxBuffer = buffer;
	}

	@Override
	public void setRxBufferSize(int size)
	{
		m_rxBufferSize = size;
	}
	
	@Override
	public void setShutdownMode(boolean doshutdown)
	{
		// Not used by this socket
	}
	
	@Override
	public void setTxAppBufferSize(int size)
	{
		m_txAppBufferSize = size;
	}
	
	@Override
	public void setTxBufferSize(int size)
	{
		m_txBufferSize = size;
	}	

	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(getClass().getName());
		sb.append(", Bind address: ").append(getLocalAddress());
		sb.append(", Remote address: ").append(getRemoteAddress());
		sb.append("]");
		return sb.toString();
	}
	
	
	
	
    /** The socket thread to use for events. */
    private com.normetro.core.Thread mThread;
    /** The create time of this socket. */
	private long m_createTime;
	/** The listener receiving socket events. */
    private SocketListener m_listener;
	/** The receive buffer to use. */
    private ByteBuffer m_rxBuffer;
	/** The transmit buffer. */
	private ByteBuffer m_txBuffer;
	/** The receive application buffer size. */
    private int m_rxAppBufferSize;
    /** The transmit application buffer size. */
    private int m_txAppBufferSize;
    /** The buffer size to use when receiving data. */
    private int m_rxBufferSize;
    /** The cached reuse address setting. */
    private boolean m_reuseAddress;
    /** The remote address. */
	private InetSocketAddress m_remoteAddress;
    /** The transmit buffer size. */
	private int m_txBufferSize;
    



}
