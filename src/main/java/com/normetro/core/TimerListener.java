package com.normetro.core;

/* ********************************************************************************************** */

/** A listener to timers. */

public interface TimerListener {

    /**
     * Method called on timer event.
     * @param timer timer that has expired.
     */
    void timerEvent(Timer timer);
}
