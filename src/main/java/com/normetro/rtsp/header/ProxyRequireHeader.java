package com.normetro.rtsp.header;

/**
* Proxy-Require header. It has the same syntax as the Require header,
* but applies to proxies.
*/
public interface ProxyRequireHeader
  extends RequireHeader
{
	
	/** The Proxy-Require header tag name. */
	public final static String NAME = "Proxy-Require";
}
