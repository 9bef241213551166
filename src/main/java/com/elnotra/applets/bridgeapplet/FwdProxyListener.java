package com.elnotra.applets.bridgeapplet;

import java.net.InetSocketAddress;

/**
 * Calls a FwdProxy worker makes to its owner: the server a client port is meant for, the proxy
 * credentials and login state, and its own end.
 */
public interface FwdProxyListener {

	/**
	 * The worker has ended, by an error or a closed connection; the owner stops and drops it.
	 */
	public void FwdProxyErrCallback(String err, String FwdProxyID);

	/**
	 * Workers call this and setAuthenState from their own threads, so an implementation sees
	 * several threads.
	 */
	public AuthState getAuthenState();

	public void setAuthenState(AuthState authState);

	/**
	 * A null here or from getProxyUsername makes a worker that gets a 407 stop with AUTH_REQUIRED.
	 */
	public String getProxyPassword();

	public String getProxyUsername();

	public void setProxyCredentials(String username, String password, boolean toSave);

	/**
	 * The server registered for a local client port, or null when none is.
	 */
	public InetSocketAddress getRemoteServerAddr(int clientPort);
}
