/*
 * Sets up the connection manager that DefaultHttpClient uses. Plain http goes through the
 * platform's plain socket factory on port 80. https on port 443 goes through a layered factory
 * that passes every call to one SSLSocketFactory, built by IcSSLSocket the first time it is needed
 * and shared after that. A SingleClientConnManager built from the client's own params owns the
 * resulting connections.
 */
package com.elnotra.androidmjpeg;

import android.content.Context;

import com.elnotra.applets.bridgeapplet.IcSSLSocket;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * An HTTP client for http and for https that trusts the certificates bundled in R.raw.cacerts.
 */
public class icHttpsClient extends DefaultHttpClient
{
	private final Context mContext;
	/**
	 * Stays null until sslSocketFactory first runs and is reused afterwards, guarded by that
	 * method's lock.
	 */
	private SSLSocketFactory mSSLSocketFactory = null;

	public icHttpsClient(Context context)
	{
		mContext = context;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager()
	{
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		// Each method forwards to the same shared factory, so isSecure checks sockets made by the
		// factory that built them.
		registry.register(new Scheme("https", new LayeredSocketFactory()
		{
			// The trust store is loaded when the first https connection is made
			public Socket createSocket() throws IOException
			{
				return sslSocketFactory().createSocket();
			}

			public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
			{
				return sslSocketFactory().createSocket(socket, host, port, autoClose);
			}

			public Socket connectSocket(Socket sock, String host, int port, InetAddress localAddress, int localPort, HttpParams params) throws IOException
			{
				return sslSocketFactory().connectSocket(sock, host, port, localAddress, localPort, params);
			}

			public boolean isSecure(Socket sock)
			{
				return sslSocketFactory().isSecure(sock);
			}
		}, 443));
		return new SingleClientConnManager(getParams(), registry);
	}

	// The trust store is IcSSLSocket's: the certificates bundled in R.raw.cacerts
	private synchronized SSLSocketFactory sslSocketFactory()
	{
		// The method is synchronized, so two https connections starting together build only one
		// factory. The context goes to IcSSLSocket before it is asked for the factory.
		if (mSSLSocketFactory == null)
		{
			IcSSLSocket.setContext(mContext);
			mSSLSocketFactory = IcSSLSocket.newSslSocketFactory();
		}
		return mSSLSocketFactory;
	}
}
