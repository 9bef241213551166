package com.normetro.core;

/* ********************************************************************************************** */

/** A timer. */

public class Timer implements Comparable<Timer> {
    private long        m_expires;              // expiration
    private boolean     m_periodic;             // true, periodic
    private TimerListener m_listener;           // listener
    private Thread      m_thread;               // associated thread
    private boolean     m_set;                  // true, is set
    private int         m_timeout;              // timeout

    /**
     * Constructor.
     * @param thread associated thread
     * @param listener listening object
     * @param periodic true, periodic timer; false, single timer
     */
    public Timer(Thread thread, TimerListener listener, boolean periodic) {
        m_thread = thread;
        m_periodic = periodic;
        m_timeout = 0;
        m_set = false;
        m_listener = listener;
    }

    /**
     * Constuctor.
     * @param thread associated thread
     * @param listener timer listener
     * @param periodic true, periodic; false, single
     * @param timeout timeout
     */
    public Timer(Thread thread, TimerListener listener, boolean periodic, int timeout) {
        m_thread = thread;
        m_periodic = periodic;
        m_timeout = 0;
        m_set = false;
        m_listener = listener;
        set(timeout);
    }

    /**
     * Compare timers.
     * @param timer other timer
     * @return value indicating order
     */
    @Override
    public int compareTo(Timer timer) {
        // The cast truncates the long difference; two expiries more than about 24.8 days apart can
        // compare in the wrong order.
        int compare = (int)(m_expires - timer.m_expires);
        // Ties are broken by hash code so that two timers with the same expiry both stay in the
        // TreeSet.
        return (compare != 0 ? compare : hashCode() - timer.hashCode());
    }

    /** Fire timer. */
    protected void fire() {
        // A one-shot timer counts as unset before its callback runs, so the callback can set it
        // again.
        m_set = m_periodic;
        m_listener.timerEvent(this);
    }

    /** Get timeout. */

    public int get() {
        return(m_timeout);
    }

    /**
     * Get time remaining (in milliseconds).
     * @return time remaining
     */
    protected long getRemaining() {
        return (m_expires - System.currentTimeMillis());
    }

    /** Check if periodic. */

    public boolean isPeriodic() {
        return (m_periodic);
    }

    /** Check if set. */

    public boolean isSet() {
        return (m_set);
    }

    /** Reset timer. */
    public void reset() {
        // Timers that are not set are not in the thread's tree, so there is nothing to cancel.
        if(m_set == true) {
            m_set = false;
            m_thread.cancelTimer(this);
        }
    }

    /** Restart timer if periodic. */
    protected void restart() {
        // Adds to the last expiry rather than to now, so a periodic timer keeps its schedule, e.g.
        // expiry 1000 with timeout 250 becomes 1250.
        m_expires += (long)m_timeout;
    }

    /**
     * Set timer.
     * @param timeout timeout in milliseconds
     */
    public void set(int timeout) {
        m_timeout = timeout;

        /* Reset if already set */

        if(m_set == true) m_thread.cancelTimer(this);

        /* We know it's now enabled and when it will fire */

        m_set = true;
        // The expiry must be set before setTimer inserts the timer, because the tree orders timers
        // by it.
        m_expires = System.currentTimeMillis() + timeout;
        m_thread.setTimer(this);
    }

    /** Returns a string representation of this object. */

    @Override
    public String toString() {

        /* For dump */

        return(getClass().getName() + "[" + "Timeout: " + m_timeout +
            ", Periodic: " + m_periodic + ", Set: " + m_set +
            ", Expires: " + m_expires + "]");
    }
}

/* ********************************************************************************************** */
