/*
 * Callback interface handed to each BridgeTransport for error, status, ready and reconnect events.
 */
package com.elnotra.applets.bridgeapplet;

public interface BridgeTransportListener
{
	
	public void ErrorCallback(String error);
	
	public void StatusCallback(String status);
	
	public void ReadyCallback(String rtspUrl);
	
	public void ReconnectCallback();
	
}
