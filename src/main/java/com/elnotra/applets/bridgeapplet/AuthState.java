package com.elnotra.applets.bridgeapplet;

/**
 * Where the login to the HTTP proxy stands; shared by every FwdProxy worker through
 * FwdProxyListener.
 */
public enum AuthState {
	UNAUTH,         // no login yet: the proxy has not asked for credentials
	AUTH_REQUIRED,  // the proxy answered 407 and there are no credentials to give it
	/**
	 * Set only after a tunnel opened with credentials.
	 */
	AUTHENTICATED,  // the proxy took the credentials; later workers send them at once
	AUTH_FAILED     // the proxy refused the credentials
}
