package com.normetro.core;

import android.util.Log;

import java.io.IOException;
import java.nio.channels.ClosedChannelException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.Iterator;

/* ************************************************************************************************ */

/** A ThreadSelector represents a collection of selectable channels. */

public class ThreadSelector {
    private static final String LOG_TAG = "ThreadSelector";
    private Selector            m_selector;             // selector
    private int                 m_timeout;              // select time

    /** Constructor. */

    public ThreadSelector() {
        m_selector = null;
        m_timeout = 0;
    }

    /**
     * Add a channel.
     * @param channel channel to add
     * @param listener channel listener
     * @param ops operations
     */
    public void addChannel(SelectableChannel channel, SelectListener listener, int ops)
        throws ClosedChannelException
    {
        // The listener becomes the key's attachment, and select() casts it back to deliver events.
        channel.register(m_selector, ops, listener);
    }

    /** Close selector. */
    public void close() {
        try {

            /* Selector may be null if startup fails (see Thread) */

            if(m_selector != null) m_selector.close();
        }
        catch(IOException e) {
            Log.d(LOG_TAG, "ThreadSelector.close ", e);
        }
    }

    /**
     * Modify a channel.
     * @param channel channel
     * @param ops operations
     */
    public void modifyChannel(SelectableChannel channel, int ops) {

        /* Get the associated key */

        SelectionKey key = channel.keyFor(m_selector);
        // Channels never added to this selector are silently ignored, as in removeChannel.
        if(key != null) key.interestOps(ops);
    }

    /** Open selector. */
    public void open() throws IOException {
        try {
            m_selector = Selector.open();
        }
        catch(IOException e) {
            Log.d(LOG_TAG, "ThreadSelector.open ", e);
            throw (e);
        }
    }

    /**
     * Remove a channel.
     * @param channel channel
     */
    public void removeChannel(SelectableChannel channel) {

        /* Get the channel's associated key */

        SelectionKey key = channel.keyFor(m_selector);
        if(key != null) key.cancel();
    }

    /**
     * Select with timeout (in milliseconds).
     * @param timeout maximum timeout
     */
    public void select(int timeout)
        throws IOException
    {
        // A timeout of 0 blocks until a wakeup or a ready channel; dispatchTimers() only returns 0
        // for a timer due within the millisecond.
        m_selector.select(timeout);
        m_timeout = timeout;

        /* Clear and deliver each of the ready keys that were signaled */

        for(Iterator<SelectionKey> i = m_selector.selectedKeys().iterator(); i.hasNext(); ) {
            SelectionKey key = i.next();
            // Removed before dispatch because the selector never clears its selected set; a key
            // left in it would be delivered again.
            i.remove();
            // Keys cancelled earlier in the same pass, e.g. by removeChannel from a listener, are
            // skipped.
            if(key.isValid() == true) {
                SelectListener listener = (SelectListener)key.attachment();
                listener.event(key.channel(), key.readyOps());
            }
        }
    }

    /**
     * Returns a string representation of this object.
     */
    @Override
    public String toString() {

        /* For dump */

        return(getClass().getName() + "[" + "Keys: " + m_selector.keys().size() +
            ", Timeout: " + m_timeout + "]");
    }

    /** Wakeup selector. */

    public void wakeup() {
        m_selector.wakeup();
    }
}

/* ********************************************************************************************** */
