/*
 * Pairs a volatile flag with the object's monitor. notifySignal sets the flag and wakes waiters,
 * while setSignal and wakeAll each do only one of those. awaitSignal just waits, so callers test
 * isSignaled after it returns.
 */
package app.collections;

public class WaitSignal {
    private volatile boolean signaled;

    /**
     * Returns the same way on notify, timeout, interrupt or spurious wakeup, because every
     * Throwable is swallowed; a timeout of 0 waits until notified.
     */
    public synchronized void awaitSignal(long timeout) {
        try {
            wait(timeout);
        } catch (Throwable ignored) {
        }

    }

    public boolean isSignaled() {
        return this.signaled;
    }

    public void clearSignal() {
        this.signaled = false;
    }

    public synchronized void resetSignal() {
        this.signaled = false;
    }

    public void setSignal() {
        this.signaled = true;
    }

    public synchronized void notifySignal() {
        this.signaled = true;

        try {
            notifyAll();
        } catch (Throwable ignored) {
        }

    }

    public synchronized void wakeAll() {
        try {
            notifyAll();
        } catch (Throwable ignored) {
        }

    }
}
