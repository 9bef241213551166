/*
 * Runs one bridge stream on its own com.normetro.core.Thread, with this object as the thread's
 * ThreadListener. start() creates the thread. threadBegin then builds and starts a BridgeTransport
 * from the applet's parameters, and only afterwards sets the ready flag that BridgeApplet polls
 * through IsReady. threadEnd stops the transport and clears m_thread, which stop() waits for after
 * asking the thread to quit.
 */
package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import com.normetro.core.ThreadListener;

import java.util.HashMap;

public class BridgeControl implements ThreadListener
{
	private static final String LOG_TAG = "ICBridgeControl";

	private String m_appname = null;

	private BridgeApplet m_applet = null;

	private String m_version = null;

	private BridgeTransport m_transport = null;

	private boolean m_bDelayStart = false;

	/**
	 * Volatile because IsReady reads it from the applet's thread while threadBegin sets it.
	 */
	private volatile boolean m_bridgeReady = false;

	private String m_movid = "";

	/**
	 * Volatile because stop() keeps polling it until threadEnd clears it.
	 */
	private volatile com.normetro.core.Thread m_thread = null;

	private FwdProxyControl m_fwdProxyControl = null;

	/**
	 * stop() does not clear this, so a start() after stop() returns at once.
	 */
	private boolean m_bStarted = false;

	/**
	 * Makes stop() tear down only once, until start() creates a new thread.
	 */
	private boolean m_bStopped = false;

	private boolean doLog = false;

	private HashMap<String, String> mStringHashMap;

	private final BridgeTransportListener mBridgeListener;

	public BridgeControl(BridgeApplet applet, BridgeTransportListener listener,
			String name, String version, HashMap<String, String> params)
	{
		m_applet = applet;
		mBridgeListener = listener;
		m_appname = name;
		m_version = version;
		mStringHashMap = params;

		m_thread = null;
		m_transport = null;
		m_bridgeReady = false;
		m_movid = "";
		m_fwdProxyControl = null;
		m_bStarted = false;
		m_bStopped = false;
	}

	/**
	 * Empty until threadBegin has created the transport, and again after stop() or threadEnd drops
	 * it.
	 */
	public String GetRtspURL()
	{
		String retval = "";

		if (m_transport == null)
		{

			if (doLog)
			{

				Log.d(LOG_TAG, "BridgeControl.GetRtspURL null m_transport");

			}

		} else
		{

			retval = m_transport.getListenURL();

		}

		return retval;
	}

	public boolean IsReady()
	{
		return m_bridgeReady;
	}

	public void destroy()
	{

		if (doLog)
		{

			Log.d(LOG_TAG, "BridgeControl.destroy " + m_appname);

		}

	}

	public void init(boolean delay_callback)
	{

		if (doLog)
		{

			Log.d(LOG_TAG, "BridgeControl.init delayCallback="
					+ delay_callback + " name=" + m_appname);

		}

		m_bDelayStart = delay_callback;

	}

	public void start(FwdProxyControl fwdProxy)
	{

		try
		{

			if (doLog)
			{

				Log.d(LOG_TAG, "BridgeControl.start " + m_appname);

			}

			if (m_bStarted == true)
				return;

			m_fwdProxyControl = fwdProxy;

			if (m_thread == null)
			{

				m_thread = com.normetro.core.Thread.create(this, "Bridge");

				m_bStarted = true;

				m_bStopped = false;

			} else
			{

				if (doLog)
				{

					Log.d(LOG_TAG,
							"BridgeControl.start: Thread already running, early return");

				}
			}

		} catch (Exception e)
		{

			e.printStackTrace();

			if (doLog)
			{

				Log.d(LOG_TAG, "BridgeControl.start: ", e);

			}

		}

	}

	public void stop()
	{

		if (doLog)
		{

			Log.d(LOG_TAG, "BridgeControl.stop " + m_appname);

		}

		if (m_bStopped == true)
			return;

		m_bStopped = true;

		if (m_transport != null)
		{

			m_transport.stop();

			m_transport = null;

		}

		if (m_thread != null)
		{

			m_thread.quit();

			// threadEnd() clears m_thread once the bridge thread has finished
			while (m_thread != null)
			{

				try
				{

					// Polls every 100 ms; an interrupt is only logged and the wait goes on.
					Thread.sleep(100);

				} catch (InterruptedException e)
				{

					if (doLog)
					{

						Log.d(LOG_TAG, "BridgeControl.stop: " + e);

					}
				}
			}

			if (doLog)
			{

				Log.d(LOG_TAG, "BridgeControl.stop finished " + m_appname);

			}

			m_thread = null;

		}

	}

	/**
	 * Unlike stop(), this leaves m_transport assigned and the thread running.
	 */
	public void stop_stream()
	{

		m_movid = "";

		m_transport.stop();

	}

	@Override
	public void threadBegin(com.normetro.core.Thread thread) throws Exception
	{

		if (doLog)
		{

			Log.d(LOG_TAG, "BridgeControl.threadBegin " + m_appname);

		}

		m_transport = new BridgeTransport(thread, mBridgeListener, m_appname,
				m_version, mStringHashMap);

		String server_ip = null;

		String server_port = null;

		String use_get = null;

		int local_proxy_port = 0;

		boolean use_get_b = false;

		server_ip = m_applet.getParameter("server_ip");

		server_port = m_applet.getParameter("server_port");

		// A missing server_port leaves the port at 0; a non-numeric one throws out of threadBegin
		// before the ready flag is set.
		if (server_port != null)
		{

			local_proxy_port = Integer.parseInt(server_port);

		}

		use_get = m_applet.getParameter("use_get");

		if (use_get != null)
		{

			use_get_b = Boolean.parseBoolean(use_get);

		}

		m_transport.start(m_applet.getParameter("url"), server_ip,
				local_proxy_port, m_applet.getParameter("auth_user"),
				m_applet.getParameter("auth_password"), use_get_b,
				m_bDelayStart, m_fwdProxyControl,
				m_applet.getParameter("osxsafari"));

		m_movid = m_applet.getParameter("movid");

		if (m_movid == null)
		{

			m_movid = "";

		}

		// Set last, so IsReady is never true before the transport's start has returned.
		m_bridgeReady = true;

		if (doLog)
		{

			Log.d(LOG_TAG, "BridgeControl.threadBegin Ready " + m_appname);

		}

	}

	@Override
	public void threadEnd(com.normetro.core.Thread thread)
	{

		if (doLog)
		{

			Log.d(LOG_TAG, "BridgeControl.threadEnd " + m_appname);

		}

		if (m_transport != null)
		{

			m_transport.stop();

			m_transport = null;

		}

		// Clearing this ends the wait loop in stop().
		m_thread = null;

	}

	@Override
	public boolean threadQuit(com.normetro.core.Thread thread)
	{

		if (doLog)
		{

			Log.d(LOG_TAG, "BridgeControl.threadQuit " + m_appname);

		}

		return true;
	}

}
