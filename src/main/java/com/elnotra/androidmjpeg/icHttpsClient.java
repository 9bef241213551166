package com.elnotra.androidmjpeg;

import android.content.Context;

import com.elnotra.icontrolweb.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyStore;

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

	private synchronized SSLSocketFactory sslSocketFactory()
	{
		if (mSSLSocketFactory == null)
			mSSLSocketFactory = newSslSocketFactory();
		return mSSLSocketFactory;
	}

	// A secure socket factory trusting the bundled certificates, made as IcSSLSocket makes its own
	private SSLSocketFactory newSslSocketFactory() throws AssertionError
	{
		try
		{
			// The bundled certificates are a Bouncy Castle KeyStore
			KeyStore trusted = KeyStore.getInstance("BKS");
			InputStream in = mContext.getResources().openRawResource(R.raw.cacerts);
			try
			{
				trusted.load(in, "KEYSTORE_PASSWORD".toCharArray());
			}
			finally
			{
				in.close();
			}
			// The factory verifies the server certificate and requires the host name to match it
			SSLSocketFactory factory = new SSLSocketFactory(trusted);
			factory.setHostnameVerifier(SSLSocketFactory.STRICT_HOSTNAME_VERIFIER);
			return factory;
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
	}
}
