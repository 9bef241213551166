package com.elnotra.applets.bridgeapplet;

import android.util.Log;

import java.io.InputStream;

/**
 *      Reads single bytes from the stream into the buffer until the proxy is
 *      done, the stream ends or the buffer is full, then notifies the monitor.
 */
class StreamReader extends Thread
{
	final FwdProxy proxy;
	/**
	 * One-element array so the count is shared with the creator, which reads it after being
	 * notified.
	 */
	final int[] readCount;
	final InputStream stream;
	final byte[] buffer;
	final Object monitor;

	StreamReader(FwdProxy proxy, int[] readCount, InputStream stream,
			     byte[] buffer, Object monitor) {
		this.proxy = proxy;
		this.readCount = readCount;
		this.stream = stream;
		this.buffer = buffer;
		this.monitor = monitor;
	}

	@Override
	public void run() {
		try {
			// 8192 must not exceed buffer.length or the store below throws and ends the read.
			while (!proxy.m_Done && readCount[0] < 8192) {
				int next = stream.read();
				if (next == -1) {
					break;
				} else {
					buffer[readCount[0]++] = (byte) next;
				}
			}
		} catch (Exception e) {
			if (proxy.doLog) {
				Log.d("FwdProxy", "Exception in getting data from stream.");
				e.printStackTrace();
			}
		} finally {
			// Notify runs in finally so the waiting side is released on end of stream, a full
			// buffer, m_Done or an exception.
			synchronized (monitor) {
				if (proxy.doLog) Log.d("FwdProxy", "Releasing read thread after " + readCount[0]);
				monitor.notify();
			}
		}
	}
}
