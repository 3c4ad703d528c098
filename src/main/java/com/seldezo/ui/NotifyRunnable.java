/*
 * Runnable that, when run, wakes every thread waiting on this object's monitor.
 */
package com.seldezo.ui;

class NotifyRunnable implements Runnable {
    NotifyRunnable(AlertPlayer alertPlayer) {
    }

    @Override
    public void run() {
        // notifyAll requires the monitor to be held, hence the synchronized block.
        synchronized (this) {
            try {
                notifyAll();
            } catch (Throwable ignored) {
            }
        }
    }
}
