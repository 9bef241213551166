/*
 * Runs one or more RTSP bridge streams, each a BridgeControl, from a string parameter map. init()
 * looks for a system proxy and creates a FwdProxyControl when it finds one, then builds either a
 * single randomly named stream or numdelaystreams streams named stream1, stream2 and so on.
 * start() reruns init(), starts the forward proxy and then every control. GetRtspURL looks up the
 * shared control map and waits for the named stream to report ready. stop() ends the streams
 * before the proxy, and destroy() resets the bookkeeping.
 */
package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BridgeApplet {

	private static final String VERSION = "1.0.1";

	private static final String LOG_TAG = "BridgeApplet";

	private static final long serialVersionUID = 1L;

	/**
	 * First local port handed to FwdProxyControl when init() finds a proxy.
	 */
	private static final int PROXY_LOCAL_PORT_START = 5900;

	private static final int MAX_WAIT_TIME = 3000; // 3 seconds

	/**
	 * Largest numdelaystreams value for which init() builds streams; a larger value leaves the
	 * control list empty.
	 */
	private static final int MAX_STREAMS = 10;

	/**
	 * Holds its own copy of the constructor's entries, so later changes to the caller's map are
	 * not seen by getParameter.
	 */
	private final HashMap<String, String> m_params = new HashMap<String, String>();

	private BridgeTransportListener listener;

	public BridgeApplet(BridgeTransportListener bridgeTransportListener,
			HashMap<String, String> params,
			HashMap<String, String> bridgeTransportParms) {

		this.listener = bridgeTransportListener;
		m_params.putAll(params);
		mStringStringHashMap = bridgeTransportParms;

	}

	/**
	 * Stream count read from numdelaystreams; 0 or an absent value selects single stream mode.
	 */
	private int m_numDelayStreams = 0;

	private int m_curStreamIndex = 0;

	/**
	 * Set only in single stream mode, so GetRtspURL() without a name returns an empty string in
	 * multi-stream mode.
	 */
	private String m_curStreamName = null;

	private boolean m_bSingleStreamMode = false;

	// A concurrent map: GetRtspURL may wait on another thread for start() to register a control.
	private Map<String, BridgeControl> m_controlMap = new ConcurrentHashMap<String, BridgeControl>();

	/**
	 * Every control from the latest init(), in creation order; in single stream mode element 0 is
	 * the stream.
	 */
	private ArrayList<BridgeControl> m_controlList = new ArrayList<BridgeControl>();

	private FwdProxyControl m_fwdProxyCtrl = null;

	private boolean doLog = false;

	/**
	 * Kept by reference and passed unchanged to every BridgeControl created.
	 */
	private HashMap<String, String> mStringStringHashMap;



	/**
	 * Polls m_controlMap in a loop, without sleeping, until the named control exists and IsReady()
	 * is true, or until more than maxWaitingMills milliseconds have passed. For example, with 3000
	 * it returns false once the two Date readings are more than 3000 ms apart.
	 */
	private boolean WaitUntilReady(String appname, int maxWaitingMills) {

		Date startDate = new Date();

		boolean retval = false;

		while (!retval) {

			Date curDate = new Date();

			if ((curDate.getTime() - startDate.getTime()) > maxWaitingMills) {
				if (doLog) {
					Log.d(LOG_TAG,
							"BridgeApplet.WaitUntilReady: Err! Wait Timeout");
				}

				return false;
			}

			BridgeControl control = m_controlMap.get(appname);

			if (control != null) {

				if (control.IsReady()) {
					retval = true;
				}
			}
		}

		return retval;
	}

	/**
	 * Logs the proxies the default ProxySelector picks for a fixed https URI and returns the first
	 * one with an address, or null when there is none.
	 */
	private Proxy detect_proxy_settings() {

		if (doLog) {
			Log.d(LOG_TAG, "Entering detect_proxy_settings...");
		}

		Proxy p = null;

		try {

			ProxySelector psel = ProxySelector.getDefault();

			if (psel != null) {

				URI base = new URI("https://www.bridge-host.example");
				List<Proxy> proxy_list = psel.select(base);
				for (Proxy proxy2 : proxy_list) {

					if (doLog) {
						Log.d(LOG_TAG,
								"Internet proxy type : " + proxy2.type());
					}

					// A DIRECT entry such as Proxy.NO_PROXY has a null address, which the check
					// below skips; only the first entry with an address is kept.
					InetSocketAddress inetaddr = (InetSocketAddress) proxy2
							.address();

					if (inetaddr != null) {

						if (doLog) {
							Log.d(LOG_TAG, "Internet Found proxy : "
									+ inetaddr.getHostName() + ":"
									+ inetaddr.getPort());
						}

						if (p == null) {
							p = proxy2;
						}
					} else {

						if (doLog) {
							Log.d(LOG_TAG, "No Internet Proxy Found");
						}
					}
				}
			} else {

				if (doLog) {
					Log.d(LOG_TAG,
							"No Internet Proxy Found. Null proxySelector.");
				}

			}

		} catch (Exception e) {

			// On any failure the proxy found so far is returned, and if that is null, init() runs
			// without a forward proxy.
			e.printStackTrace();
		}

		return p;
	}

	/*
	 * Returns the RTSP URL of the current stream; the current stream name is
	 * only set in single stream mode.
	 */
	public String GetRtspURL() {
		return GetRtspURL(m_curStreamName);
	}

	/**
	 * Returns the control's listen URL, or an empty string when appname is null, the stream is not
	 * ready within MAX_WAIT_TIME, or an exception is thrown.
	 */
	public String GetRtspURL(String appname) {

		String retval = "";

		try {

			if (appname == null)
				throw (new Exception("null appName"));

			if (doLog) {
				Log.d(LOG_TAG, "BridgeApplet.GetRtspURL appname=" + appname);
			}

			BridgeControl control = m_controlMap.get(appname);

			if (control != null && control.IsReady() == true) {

				retval = control.GetRtspURL();

			} else {

				if (doLog) {
					Log.d(LOG_TAG,
							"BridgeApplet.GetRtspURL: Wait for applet to initialize");
				}

				// The control may have been registered during the wait, so it is looked up again.
				if (WaitUntilReady(appname, MAX_WAIT_TIME) == true) {
					retval = m_controlMap.get(appname).GetRtspURL();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (doLog) {
				Log.d(LOG_TAG, "BridgeApplet.GetRtspURL: Caught exception" + e);
			}

			retval = "";
		}

		return retval;

	}

	public String GetVersion() {
		return VERSION;
	}

	/**
	 * Lets each control run its destroy and then clears the stream bookkeeping; the forward proxy
	 * is left for stop() to end.
	 */
	public void destroy() {
		if (doLog) {
			Log.d(LOG_TAG, "BridgeApplet.destroy()");
		}

		for (BridgeControl curControl : m_controlList) {

			curControl.destroy();

		}

		m_curStreamName = null;

		m_bSingleStreamMode = false;

		m_numDelayStreams = 0;

		m_curStreamIndex = 0;

		m_controlMap.clear();

		m_controlList.clear();

	}

	public String getParameter(String name) {
		String val = m_params.get(name);
		if (doLog) {
			Log.e(LOG_TAG, "BridgeApplet#getParameter " + name + " :: " + val);
		}
		return val;
	}

	/**
	 * Resets all stream state, so each call replaces the previous controls. A non-numeric
	 * numdelaystreams makes Integer.parseInt throw out of init(). In single stream mode the name
	 * is the low 16 bits of a random int in hex, so 0x1234ABCD gives "abcd". With 3, the streams
	 * are stream1 to stream3, each registered in m_controlMap at once with a delayed start. A
	 * negative count creates no streams but still returns true.
	 */
	public boolean init() {

		m_curStreamName = null;

		m_bSingleStreamMode = false;

		m_numDelayStreams = 0;

		m_curStreamIndex = 0;

		m_controlMap.clear();

		m_controlList.clear();

		m_fwdProxyCtrl = null;

		Proxy proxy = detect_proxy_settings();

		if (proxy != null) {
			m_fwdProxyCtrl = new FwdProxyControl(this, PROXY_LOCAL_PORT_START, proxy);
		}

		int i;

		String temp_param = null;

		boolean delay_callback = false;

		temp_param = getParameter("numdelaystreams");

		if (temp_param != null) {
			m_numDelayStreams = Integer.parseInt(temp_param);
		}

		if (doLog) {
			Log.d(LOG_TAG, "BridgeApplet.init()... Applet Version=" + VERSION);
		}

		/*
		 * 1st step: create the streams
		 */
		if (m_numDelayStreams == 0) {

			// single stream with a random name
			m_curStreamName = Integer.toHexString(Double.valueOf(
					Math.random() * Integer.MAX_VALUE).intValue() & 0xFFFF);

			// Only single stream mode reads delay_start, while multi-stream controls always get
			// true; Boolean.parseBoolean is true only for "true" in any case.
			temp_param = getParameter("delay_start");

			if (temp_param != null) {
				delay_callback = Boolean.parseBoolean(temp_param);
			}

			m_bSingleStreamMode = true;

			if (m_controlList.size() != 0) {
				Log.e(LOG_TAG,
						"BridgeApplet.init() attempting to create multiple streams, early return");
				// early return!
				return false;
			}

			BridgeControl curControl = new BridgeControl(this, listener,
					m_curStreamName, VERSION, mStringStringHashMap);

			// Goes into the list only; start() adds it to m_controlMap after the controls are
			// started.
			m_controlList.add(curControl);

			curControl.init(delay_callback);

		} else if (m_numDelayStreams <= MAX_STREAMS) {

			for (i = 0; i < m_numDelayStreams; i++) {

				String curName = "stream" + (i + 1);

				BridgeControl curControl = new BridgeControl(this, listener,
						curName, VERSION, mStringStringHashMap);

				m_controlList.add(curControl);

				m_controlMap.put(curName, curControl);

				curControl.init(true);

			}

		}

		return true;

	}

	/*
	 * start()
	 * 
	 * Starts the forward proxy, if any, and waits a maximum of 1 second for it
	 * to become ready before aborting; then starts every stream.
	 */

	public void start() {

		if (!init())
			return;

		if (doLog) {
			Log.d(LOG_TAG,
					"BridgeApplet.start()...: numStreams="
							+ m_numDelayStreams);
		}

		// The proxy must be ready first because every control receives m_fwdProxyCtrl; readiness
		// is rechecked every 100 ms.
		if (m_fwdProxyCtrl != null) {
			m_fwdProxyCtrl.start();
			Date startDate = new Date();

			while (!m_fwdProxyCtrl.IsReady()) {

				Date curDate = new Date();

				if (curDate.getTime() - startDate.getTime() > 1000) {

					Log.d(LOG_TAG,
							"BridgeApplet.start(): timeout waiting for thread to start");

					return;
				}

				try {

					Thread.sleep(100);

				} catch (Exception e) {
					// ignored
				}

			}

		}

		for (BridgeControl curControl : m_controlList) {

			curControl.start(m_fwdProxyCtrl);

		}

		// Until this registration, GetRtspURL calls on other threads find no control and depend on
		// WaitUntilReady.
		if (m_bSingleStreamMode) {
			if (m_curStreamName != null && m_controlList.size() > 0) {
				m_controlMap.put(m_curStreamName, m_controlList.get(0));
			} else {
				if (doLog) {
					Log.d(LOG_TAG, "BridgeApplet.start(): null Stream Name");
				}
			}
		}

	}

	public void stop() {
		
		if (doLog) {
			Log.d(LOG_TAG, "BridgeApplet.stop()");
		}

		// The streams stop first: a forward proxy stopped under a running stream would make it
		// reconnect and call back.
		for (BridgeControl curControl : m_controlList) {

			curControl.stop();

		}

		if (m_fwdProxyCtrl != null) {
			m_fwdProxyCtrl.stop();
			m_fwdProxyCtrl = null;
		}

	}

	/**
	 * Synchronized only against other stop_stream calls.
	 */
	synchronized public void stop_stream(String appname) {

		BridgeControl control;
		try {

			// A null name, an unknown name and any exception from the control are only logged or
			// printed, never rethrown.
			if (appname == null)
				throw (new Exception("null appName"));

			Log.d(LOG_TAG, "BridgeApplet.stop_stream " + appname);

			control = m_controlMap.get(appname);

			if (control == null) {

				if (doLog) {
					Log.d(LOG_TAG, "BridgeApplet.stop_stream " + appname
							+ " error, unable to find stream");
				}

			} else {
				control.stop_stream();

			}

		} catch (Exception e) {

			e.printStackTrace();
			if (doLog) {
				Log.d(LOG_TAG, "BridgeApplet.stop_manual: Caught exception", e);
			}
		}

	}

}
