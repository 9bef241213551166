/*
 * Binds a listen port on the loopback address and accepts client connections on a background
 * thread. It hands each connection to a FwdProxy worker, which is kept in a map under a numeric
 * string id. Callers use start, then WaitTilReady, then read the bound address and port. Workers
 * call back through the listener methods to look up the server address registered for their client
 * port, to read the auth state and credentials, and to report errors. stop ends the accept loop,
 * stops every worker and waits for the run thread to clear m_Ready.
 */
package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Accepts loopback client connections on its own thread and hands each one to a FwdProxy worker;
 * workers report back through the FwdProxyListener calls. The lock guards the auth state and
 * proxy credentials; the two maps are synchronized maps, iterated while holding them.
 */
public class FwdProxyControl implements Runnable, FwdProxyListener {
	private static final String LOG_TAG = "FwdProxyControl";
	
	private boolean doLog = false;
	
	private BridgeApplet m_applet;
	private int m_listenPort; // requested starting listen port
    private ServerSocket m_listenSocket; // this will be the actual listen port.
	private Thread m_thread;
	/**
	 * Volatile because the run thread writes it while WaitTilReady and stop poll it from other
	 * threads.
	 */
	private volatile boolean m_Ready;
	/**
	 * Set by stop from another thread and checked by the accept loop after each accept returns or
	 * times out.
	 */
	private final AtomicBoolean m_Done = new AtomicBoolean(false);
	private Proxy m_Proxy;
	/**
	 * Within this class these are only set in the constructor, and they are passed unchanged to
	 * every FwdProxy.
	 */
	private String m_serverAddr;  // serever HTTP addr
	private int m_serverPort;     // serever HTTP port

	private Map<String, FwdProxy> m_FwdProxyMap = Collections.synchronizedMap(new HashMap<String, FwdProxy>());
	/**
	 * Keyed by the client's local port and filled by registerClientPort before a connection is
	 * made; workers read it through getRemoteServerAddr.
	 */
	private Map<Integer, InetSocketAddress> m_client2serverMap = Collections.synchronizedMap(new HashMap<Integer, InetSocketAddress>());
	
	private AuthState m_authState = AuthState.UNAUTH;
	private String m_proxyUsername;
	private String m_proxyPassword;
	private String m_appletCookie;

	private ReentrantLock m_lock;
	
	
public FwdProxyControl(BridgeApplet applet, int listenPort, Proxy proxy){
	m_applet = applet;
	m_listenPort  = listenPort;
	m_Proxy = proxy;

	m_serverAddr = null;
	m_serverPort = 0;
	m_thread  = null;
	m_Ready = false;
	m_Done.set(false);
	
	m_listenSocket = null;
	
	m_lock = new ReentrantLock();
	m_authState = AuthState.UNAUTH;
	m_appletCookie = null;
	}

/**
 * Stops the worker with this id and drops it from the map; any exception, including an id with no
 * entry, is caught and only logged.
 */
public void FwdProxyErrCallback(String err, String FwdProxyID){
	if (doLog)
		Log.d(LOG_TAG, "FwdProxyControl.FwdProxyErrCallback id=" + FwdProxyID + " err="+err);
	try {
		FwdProxy fwdProxy = m_FwdProxyMap.get(FwdProxyID);
		fwdProxy.stop();
		m_lock.lock();
		m_FwdProxyMap.remove(FwdProxyID);
		m_lock.unlock();
	}
	catch (Exception e) {
		if (doLog)
			Log.d(LOG_TAG, "FwdProxyControl.FwdProxyErrCallback id=" + FwdProxyID + " Unable to remove object. caught=", e);	
	}
}

public boolean IsReady(){
	return m_Ready;
}

      /**
       * Polls every 100 ms and gives up after about one second, returning either way, so callers
       * must still check IsReady before calling getListenAddr or getListenPort. For example, if
       * binding takes 1.2 s, this returns after about 1.1 s with IsReady still false.
       */
      public void WaitTilReady(){
    	  long xStart = new Date().getTime();
		while(!IsReady()){
			try {
				Thread.sleep(100);
			}
			catch(Exception e) {}
			long xElapsed = new Date().getTime() - xStart;
			if (xElapsed > 1000){
				if (doLog)
					Log.d(LOG_TAG, "BridgeApplet.start(): timeout waiting for thread to start");
				return;
			}
		}
		long xElapsed = new Date().getTime() - xStart;
		if ((xElapsed > 0) && doLog)
			Log.d(LOG_TAG, "WaitTilReady duration=" + xElapsed);
      }

@Override
public AuthState getAuthenState(){
	AuthState tmp = AuthState.UNAUTH;
	m_lock.lock();
		tmp = m_authState;
	m_lock.unlock();
	return tmp;
}

/**
 * m_listenSocket stays null until run binds it, so call this only once IsReady is true.
 */
public String getListenAddr(){
	return m_listenSocket.getInetAddress().getHostAddress();
}

public int getListenPort(){
	return m_listenSocket.getLocalPort();
}

@Override
public String getProxyPassword(){
	String tmp;
	m_lock.lock();
		tmp = m_proxyPassword;
	m_lock.unlock();
	return tmp;
}

@Override
public String getProxyUsername(){
	String tmp;
	m_lock.lock();
		tmp = m_proxyUsername;
	m_lock.unlock();
	return tmp;
}

@Override
public InetSocketAddress getRemoteServerAddr(int clientPort) {
	return m_client2serverMap.get(clientPort);
}

/**
 * A later registration for the same client port replaces the earlier one.
 */
public void registerClientPort(int clientPort, String serverAddr, int serverPort){
	InetSocketAddress sockAddr = new InetSocketAddress(serverAddr, serverPort);
	if (doLog)
		Log.d(LOG_TAG, "FwdProxyControl.registerClientPort client port=" + clientPort + " server=" + sockAddr.getHostName() + ":" + sockAddr.getPort());
	m_client2serverMap.put(clientPort, sockAddr);	
}

public void run() {
	
	try {
		
	    boolean openedPort = false;
		// Tries up to 20 consecutive ports starting at m_listenPort. For example, with 8000 and
		// 8001 taken it binds 8002; if 8000 to 8019 all fail, run returns with m_Ready false.
		for (int k=0; k<20; k++) {
		    try {
		    	m_listenSocket = new ServerSocket(m_listenPort + k, 0, InetAddress.getLoopbackAddress());
		    	openedPort = true;
		    	break;
		    }
		    catch (IOException e) {
		    	// port(s) may not be available
		    }
		}
		if (openedPort == false) {
			if (doLog)
				Log.d(LOG_TAG, "FwdProxyControl.run() error. Failed to open listen port. starting port=" + m_listenPort);
			m_Ready = false;
			return; // no open port
		}
		// Set once the port is bound, so that getListenAddr and getListenPort can be called when
		// WaitTilReady returns.
		m_Ready = true;
		if (doLog)
			Log.d(LOG_TAG, "FwdProxyControl.run(). Listen on " + m_listenSocket.getInetAddress().getHostAddress() + ":" + 
		             m_listenSocket.getLocalPort() + " rxBufferSize=" + m_listenSocket.getReceiveBufferSize());
		    
		    
		// Splits at the first colon, so "u:p:q" gives user "u" and password "p:q"; a cookie with
		// no colon or a leading colon leaves the credentials unset.
		m_appletCookie = m_applet.getParameter("appletCookie");
		if (m_appletCookie!=null){
			int ndx = m_appletCookie.indexOf(":");
			if (ndx > 0){
				m_proxyUsername = m_appletCookie.substring(0, ndx);
				m_proxyPassword = m_appletCookie.substring(ndx+1);
				if (doLog)
					Log.d(LOG_TAG, "FwdProxyControl using stored proxy credential");
			}
			else {
				if (doLog)
					Log.d(LOG_TAG, "FwdProxyControl INVALD stored proxy credential=" + m_appletCookie);
			}
		}
		// The 120 s timeout makes accept return now and then so that m_Done is rechecked; when
		// stop closes the socket, a blocked accept throws and the outer catch ends the loop.
		m_listenSocket.setSoTimeout(1000 * 120);
		m_listenSocket.setReuseAddress(true);
		
		// Each worker's id is the decimal string of k, starting at "0"; the same id comes back in
		// FwdProxyErrCallback.
		int k = 0;
		while(!m_Done.get())
		{
			try {
				Socket sock = m_listenSocket.accept();
				Log.d(LOG_TAG, "FwdProxyControl.spawning new FwdProxy thread. id=" + k + "  #threads active=" + m_FwdProxyMap.size());
				FwdProxy fwdProxy = new FwdProxy(this, Integer.valueOf(k).toString(), sock, m_serverAddr, m_serverPort, m_Proxy);
				fwdProxy.start();
				m_FwdProxyMap.put(Integer.valueOf(k).toString(), fwdProxy);
				k++;
			}
			catch(SocketTimeoutException e){ } // no client connection. ok
		}
	}
	catch(Exception e){
		if (doLog)
			Log.d(LOG_TAG, "FwdProxyControl.run caught: "+ e);
	}
	
	// Runs after the loop ends or an exception escapes it, so the workers are stopped even when
	// run ends without stop being called.
	try{
		if (m_listenSocket != null)
			m_listenSocket.close();
		synchronized (m_FwdProxyMap){
			Iterator<FwdProxy> it = m_FwdProxyMap.values().iterator();
			while(it.hasNext()){
				FwdProxy fwdProxy = it.next();
				fwdProxy.stop();
			}
			m_FwdProxyMap.clear();
		}
	}
	catch(Exception e){}

	// Clearing this releases the wait loop in stop.
	m_Ready = false;
}  //end run	

	public void setAuthenState(AuthState authState){
		m_lock.lock();
			m_authState = authState;
		m_lock.unlock();	
	}

	@Override
	public void setProxyCredentials(String username, String password, boolean toSave){
		m_lock.lock();
			m_proxyUsername = username;
			m_proxyPassword = password;
		m_lock.unlock();
		if (toSave){
			try{
				if ((m_proxyUsername != null) && (m_proxyPassword != null)){
					String userPass = m_proxyUsername + ":" + m_proxyPassword;
					Log.d(LOG_TAG, "BridgeControl.setProxyCredentials reset credentials");
				}
				else {
					Log.d(LOG_TAG, "BridgeControl.setProxyCredentials save credentials");
				}
			}
			catch (Exception e){
				if (doLog)
					Log.d(LOG_TAG, "BridgeControl.StatusCallback: Cannot invoke [" + "storeAppletCookie" + "] JavaScript: " + e);
			}		
		}
	}
	
	public void start(){
		try{
			if (doLog)
				Log.d(LOG_TAG, "FwdProxyControl.start");
			// Only one run thread at a time; a second start is ignored until stop has cleared
			// m_thread. A start after a stop runs again.
			if (m_thread  == null){
				m_Done.set(false);
				m_thread  = new Thread(this, "FwdProxyControl");
				m_thread.start();
			}
			else {
				if (doLog)
					Log.d(LOG_TAG, "FwdProxyControl.start: Wait to creat thread, null url parm");
			}
		}
		catch(Exception e){
			e.printStackTrace();
			if (doLog)
				Log.d(LOG_TAG, "FwdProxyControl.start: "+e);
		}
	}
	
	/**
	 * The socket is closed to unblock accept, and the workers are stopped under the map's own
	 * monitor because iterating a synchronized map needs it.
	 */
	public void stop(){
		if (doLog)
				Log.d(LOG_TAG, "FwdProxyControl.stop");
		m_Done.set(true); // tell the run loop to exit
		try{
			if (m_listenSocket != null)
				m_listenSocket.close();
			synchronized (m_FwdProxyMap){
				Iterator<FwdProxy> it = m_FwdProxyMap.values().iterator();
				while(it.hasNext()){
					FwdProxy fwdProxy = it.next();
					fwdProxy.stop();
				}
				m_FwdProxyMap.clear();
			}
		}
		catch(Exception e){
			if (doLog)
				Log.d(LOG_TAG, "Could not stop."+e.getMessage());
			e.printStackTrace();
		}
		// Waits until run clears m_Ready, then clears m_thread so that a later start creates a new
		// thread, and forgets all client-port registrations.
		if (m_thread  != null){
			while(m_Ready){
				try{
					Thread.sleep(100);
				}catch(InterruptedException ex){
					if (doLog)
						Log.d(LOG_TAG, "FwdProxyControl.stop: "+ex);
				}
			}// wait for run thread to exit
			m_thread  = null;
			m_client2serverMap.clear();
		}
	}
}
