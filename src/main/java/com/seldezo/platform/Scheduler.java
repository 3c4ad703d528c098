package com.seldezo.platform;

/**
 * The app's timer and background-work service under the name its callers use: timers with ids
 * (schedule/startTimer, cancel/stopTimer), wake locks (acquire/release) and background tasks
 * (execute/runAsync). It is the PowerManagerImpl singleton.
 */
public final class Scheduler {
    private Scheduler() {
    }

    public static PowerManagerImpl getInstance() {
        return PowerManagerImpl.getInstance();
    }

    public static PowerManagerImpl get() {
        return PowerManagerImpl.getInstance();
    }
}
