package com.normetro.core;

import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.TreeSet;
import java.util.Vector;
import java.util.concurrent.Semaphore;
import java.util.concurrent.locks.ReentrantLock;

/** A lightweight thread; hosted by the Java thread. */

public class Thread implements Runnable {
    private static final String LOG_TAG = "CoreThread";

    /* Message used for asynchronous delivery */

    private class ThreadMessage {
        private Object  m_object;               // target object
        private String  m_method;               // target method name
        private Class<?>[] m_types;             // target method types
        private Object[] m_args;                // target method arguments
        private Object m_retval;                // target return value
        private Semaphore m_semaphore;          // wait for complete semaphore

        /**
         * Constructor
         * @param object target object
         * @param method target method name
         * @param types target method types
         * @param args target method arguments
         * @param waitForReply true, wait for response; false, return immediately
         */
        public ThreadMessage(Object object, String method, Class<?>[] types, Object[] args, boolean waitForReply) {
            m_object = object;
            m_method = method;
            m_types = types;
            m_args = args;
            if(waitForReply) m_semaphore = new Semaphore(0);
            else m_semaphore = null;
        }

        /* Deliver this message */

        public void deliver() {
            /* Invoke the target method */

            try {
                // A null target means the thread listener; if that is also null, the catch reports
                // the failure and the reply is null.
                if(m_object == null) m_object = m_listener;
                Method method = m_object.getClass().getMethod(m_method, m_types);
                m_retval = method.invoke(m_object, m_args);
            }
            catch(Exception e) {
                // Any failure, including a missing method or an exception thrown by it, is only
                // logged and gives a null return value.
                Log.d(LOG_TAG, "ThreadMessage.deliver " + (m_object == null ? null : m_object.getClass().getCanonicalName()) +
                        "." + m_method + " in thread: " + m_name + " [" + e + "]");
                m_retval = null;
            }

            /* Release the semaphore (if any) to allow synchronous caller to continue */

            if(m_semaphore != null) m_semaphore.release(1);
        }

        /** Wait for message to complete delivery. */
        public Object waitComplete() {
            try {

                /* Block the calling thread until the completing thread releases the semaphore */

                if(m_semaphore != null) {
                    // Blocks until deliver() runs on the target thread; invokeSync from that same
                    // thread would wait forever.
                    m_semaphore.acquire();
                    return(m_retval);
                }
            }
            catch(InterruptedException e) {
                Log.d(LOG_TAG, "ThreadMessage.waitComplete in thread: " + m_name + " [" + e + "]");
                java.lang.Thread.currentThread().interrupt();
            }
            return(null);
        }
    }

    private String              m_name;                 // thread name

    /* Selection and message queue */

    private ThreadSelector      m_selector;             // selector
    private Vector<ThreadMessage> m_messageQueue;       // message queue

    /* Threading specifics */

    private java.lang.Thread    m_thread;               // associated Java Thread
    private boolean             m_run;                  // true, run; false, stop

    /* Timer management */

    private TreeSet<Timer>      m_timerTree;            // timers
    private boolean             m_timerSet;             // timer set during fire
    private Timer               m_dispatchedTimer;      // timer currently being dispatched

    /* Startup specifics */

    private ThreadListener      m_listener;             // listens for thread startup, quit and exit
    private Exception           m_tbe;                  // if non-null, thread-begin exception
    private Semaphore           m_startSemaphore;       // set while thread starts up

    /* Synchronization */

    private ReentrantLock       m_lock;                 // synchronization lock

    /**
     * Not read anywhere in this class.
     */
    static boolean m_first = true;

    /**
     * Constructor
     * @param listener thread listener
     * @param name thread name
     */
    private Thread(ThreadListener listener, String name) {

        /* Save thread name */

        m_name = name;

        /* Initialize members */

        m_run = true;
        m_listener = listener;
        m_selector = null;              // allocated by thread
        m_timerTree = null;             // allocated by thread
        m_dispatchedTimer = null;
        m_timerSet = false;
        m_lock = new ReentrantLock();   // synchronization lock
        m_messageQueue = null;          // allocated by thread
    }

    /**
     * Create a thread.
     * @param listener thread listener
     * @param name thread name
     * @return thread object
     */
    public static Thread create(ThreadListener listener, String name) throws InterruptedException

    {
        Thread thread = new Thread(listener, name);
        thread.start();
        return (thread);
    }

    /**
     * Dispatch timers.
     * @return duration until next timer expires
     */
    private int dispatchTimers() {
        // With no timers pending, the select loop still wakes every 10 seconds.
        int length = 10000;                             // return specifics
        while(m_timerTree.isEmpty() == false) {         // for each timer in tree
            Timer timer = m_timerTree.first();          // get EARLIEST timer
            // Zero or negative means due; e.g. a timer 1500 ms ahead returns 1500 as the next
            // select timeout.
            int remaining = (int)timer.getRemaining();  // get time until timer fires
            if(remaining > 0) {
                length = Math.max(0, remaining);
                break;
            }

            /* Remove the timer from the tree and fire it */

            if(m_timerTree.remove(timer) == false)
                Log.d(LOG_TAG, "Thread.dispatchTimers: Cannot remove timer in thread: " + m_name);
            // Lets a set() called from the timer's own callback mark m_timerSet instead of adding
            // it to the tree while it is being fired.
            m_dispatchedTimer = timer;                  // so it can set itself
            m_timerSet = false;
            timer.fire();
            m_dispatchedTimer = null;

            /*
             * If the timer is still set, check whether it is
             * periodic and it has not been reset - in which
             * case, restart it, add it back into the tree.
             */

            if(timer.isSet() == true) {
                // A periodic timer not re-set in its callback advances by exactly one period from
                // its previous expiry, so it does not drift; a callback set() already chose a new
                // expiry.
                if(timer.isPeriodic() == true && m_timerSet == false)
                    timer.restart();
                // Added back after fire() because changing m_expires while the timer sits in the
                // TreeSet would break its ordering.
                m_timerTree.add(timer);
            }
        }

        /* Return the interval to the next timer */

        return(length);
    }

    /** Handle message. */

    private void handleMessages(){
        while(m_messageQueue.size() != 0){
            // Messages are delivered in the order they were queued, all of them in each pass.
            ThreadMessage m = m_messageQueue.remove(0);
            m.deliver();
        }
    }

    /**
     * Runs thread using the calling thread.
     * @param listener thread listener
     * @param name thread name
     * @return thread object
     */
    public static Thread run(ThreadListener listener, String name) {
        Thread thread = new Thread(listener, name);
        // Runs the whole loop on the calling thread and returns only after it has ended; start()
        // is never called, so m_startSemaphore stays null.
        thread.run();
        return (thread);
    }

    /** Stop thread. */
    private void stop() {

        /* Prevent overlap between call to stop and call to run */

        m_lock.lock();

        /* Set the stop flag and wakeup the thread */

        m_run = false;

        /* Note: selector variable may have already been set to null */

        if(m_selector !=null)
            m_selector.wakeup();

        m_lock.unlock();
     }

    /**
     * Cancel timer.
     * @param timer timer.
     */
    protected void cancelTimer(Timer timer) {
        if(m_timerTree.remove(timer) == false)
            Log.d(LOG_TAG, "Thread.cancelTimer: Cannot remove timer in thread: " + m_name);
    }

    /** Get selector. */

    public ThreadSelector getSelector() {
        return(m_selector);
    }

    /** Get Thread-Begin-Exception. */

    public Exception getTBE() {
        return(m_tbe);
    }

    /**
     * Invoke a method asynchronously on a listener
     * @param object target object
     * @param method target method
     */
    public void invokeAsync(Object object, String method, Class<?>[] types, Object[] args) throws IOException
    {
        // Holding the lock keeps run()'s cleanup from nulling the selector and queue while the
        // message is added.
        m_lock.lock();

        /* Selector may be becoming invalid or become invalid in method below */

        if(m_selector ==null) {
            Log.d(LOG_TAG, "Thread.invokeAsync: Selector is invalid in thread: " + m_name);
            m_lock.unlock();
            throw(new IOException("Cannot invoke method [Thread no longer running]."));
        }

        ThreadMessage message = new ThreadMessage(object, method, types, args, false);
        m_messageQueue.add(message);
        m_selector.wakeup();
        m_lock.unlock();
    }

    /**
     * Invoke a method synchronously on a listener
     * @param object target object
     * @param method target method
     * @return return value
     */
    public Object invokeSync(Object object, String method, Class<?>[] types, Object[] args) throws IOException
    {
        m_lock.lock();

        /* Note: selector could have become invalid or becoming invalid */

        if(m_selector ==null) {
            Log.d(LOG_TAG, "Thread.invokeSync: Selector is invalid in trhead: " + m_name);
            m_lock.unlock();
            throw(new IOException("Cannot invoke method [Invalid selector]."));
        }

        ThreadMessage message = new ThreadMessage(object, method, types, args, true);
        m_messageQueue.add(message);
        m_selector.wakeup();
        m_lock.unlock();

        // Waits outside the lock so the target thread can take it during shutdown.
        return(message.waitComplete());
    }

    /** Quit signaled. */
    public void quit() {

        /* Stop the thread - signal it to stop, wakeup and wait for termination */

        stop();

        // Waits for the loop to end, including any extra loop allowed by threadQuit; calling
        // quit() on the loop thread itself would never return.
        if(m_thread != null) try { m_thread.join(); }
                             catch ( InterruptedException e ) { java.lang.Thread.currentThread().interrupt(); }
    }

    /** Quit complete. */
    public void quitComplete() {
        // Only signals the loop to stop; unlike quit(), it does not wait and may be called from
        // the loop thread.
        stop();
    }

    /** Thread runner. */

    @Override public void run() {
        try {
            /* Initialize members */

            m_timerTree = new TreeSet<Timer>();
            m_selector = new ThreadSelector();
            m_selector.open();
            m_messageQueue = new Vector<ThreadMessage>();

            try {
                // Runs on the new thread before start() returns, so setup done here is visible to
                // the creator.
                if( m_listener != null ) m_listener.threadBegin(this);
            }
            catch(Exception e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "Thread.run [threadBegin exception]: " + m_name, e);
                m_tbe = e;
            }
            catch(Error e) {
                e.printStackTrace();
                Log.d(LOG_TAG, "Thread.run [threadBegin error]: " + m_name, e);
                m_tbe = new IOException("Error exception");
            }

            /* If the creating thread is waiting, release it */

            if (m_startSemaphore != null) m_startSemaphore.release(1);

            /* If the Thread-Begin-Exception is non-null, go directly to exit */

            if( m_tbe == null ){
                while (m_run == true) {
                    int length = dispatchTimers();
                    m_selector.select(length);
                    handleMessages();
                }

                // A listener returning false gets one more full loop, which runs until stop() is
                // called again.
                if( m_listener != null && m_listener.threadQuit(this) == false ) {
                    // Cleared by the first stop(), so it must be set again for the second loop to
                    // run.
                    m_run = true;
                    while (m_run == true) {
                        int length = dispatchTimers();
                        m_selector.select(length);
                        handleMessages();
                    }
                }
            }
        }
        catch( Exception e )
        {
            e.printStackTrace();
            Log.d(LOG_TAG, "Thread.run: thread: " + m_name, e);
        }
        catch( Error e )
        {
            e.printStackTrace();
            Log.d(LOG_TAG, "Thread.run: thread: " + m_name, e);
        }
        finally
        {
            // Cleanup holds the lock so invokeAsync and invokeSync see either a live selector or
            // null, never a half-closed one.
            m_lock.lock();

            /* Exit and delete */

            if(m_listener != null) {
                m_listener.threadEnd(this);
                m_listener = null;
            }
            if(m_timerTree != null) {
                m_timerTree.clear();
                m_timerTree = null;
            }
            if(m_messageQueue != null) {
                // Synchronous callers of messages never delivered get a null reply.
                for(ThreadMessage m : m_messageQueue) if(m.m_semaphore != null) m.m_semaphore.release(1);
                m_messageQueue.clear();
                m_messageQueue = null;
            }
            if(m_selector != null) {
                m_selector.close();
                m_selector = null;
            }
            m_dispatchedTimer = null;
            m_lock.unlock();

            /* If startup failed before the creating thread was released (e.g. no selector), release it */

            Semaphore startSemaphore = m_startSemaphore;
            if (startSemaphore != null) startSemaphore.release(1);
        }
    }

    /**
     * Set timer.
     * @param timer timer
     */
    protected void setTimer(Timer timer) {
        // A timer re-set from its own callback is only flagged here; dispatchTimers() puts it back
        // in the tree after fire().
        if(m_dispatchedTimer != timer) m_timerTree.add(timer);
        else m_timerSet = true;
    }

    /** Start. */

    public void start() throws InterruptedException {

        /* Note: must wait until thread launch code completes so thread's run
         * method can access fields - like m_selector */

        m_startSemaphore = new Semaphore(0);
        m_thread = new java.lang.Thread(this);
        m_thread.start();
        // Blocks until run() has built the selector and queue and called threadBegin, or has ended
        // because that startup failed.
        m_startSemaphore.acquire();
        m_startSemaphore = null;
    }

    /** Returns a string representation of this object. */

    @Override
    public String toString() {

        /* For dump */

        return(getClass().getName() + "[" + "Name: " + m_name +
            ", Selector: " + m_selector + ", Run: " + m_run +
            ", Timers: " + (m_timerTree == null ? 0 : m_timerTree.size()) + "]");
    }
}

/* ********************************************************************************************** */
