package com.normetro.core;

/* ********************************************************************************************** */

/** A ThreadListener receives a thread start event and a thread stop event. */

public interface ThreadListener {

    /**
     * Notifies that a thread is executing.
     * Called immediately after thread creation on the new
     * thread; so state can be maintained through reentry.
     * @param thread thread reference
     */
    void threadBegin(Thread thread) throws Exception;

    /**
     * Allows listener to perform last-minute processing.
     * @param thread thread reference
     * @return true, quit immediate; false, continue processing
     */
    boolean threadQuit(Thread thread);

    /**
     * Notifies that a thread has exited.
     * Called immediately before termination.
     * @param thread thread reference
     */
    void threadEnd(Thread thread);
}
