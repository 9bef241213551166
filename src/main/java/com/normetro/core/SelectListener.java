package com.normetro.core;

import java.nio.channels.SelectableChannel;

/* ********************************************************************************************** */

/** A SelectListener receives asynchronous I/O events. */

public interface SelectListener {
    /**
     * Process I/O event.
     * @param channel connection
     * @param readyOps ready operation set
     */
    void event(SelectableChannel channel, int readyOps);

}
