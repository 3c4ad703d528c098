/*
 * Runs the subclass's execute on a new thread named threadName, and start refuses a second run
 * while busy. start sets busy and running under the object's lock, and either the worker's finally
 * block or stopAndJoin clears them. start resets the canceller, and cancel and stopAndJoin signal
 * it, so execute can see a stop request. After execute ends, the thread field keeps the finished
 * thread until stopAndJoin.
 */
package app.collections;

public abstract class BackgroundTask {
    private String threadName;
    private Thread thread = null;
    private WaitSignal canceller = new WaitSignal();
    private volatile boolean busy;
    private volatile boolean running;

    public BackgroundTask(String threadName) {

        this.threadName = threadName;
    }

    protected abstract void execute();

    public WaitSignal getCanceller() {
        return this.canceller;
    }

    public String getThreadName() {
        return this.threadName;
    }

    public Thread getThread() {
        return this.thread;
    }

    public void interruptThread() {
        Thread t = this.thread;
        if (t != null) {
            try {
                t.interrupt();
            } catch (Throwable e) {
            }
        }

    }

    public boolean isThreadAlive() {
        Thread t = this.thread;
        return t != null && t.isAlive();
    }

    public boolean isActive() {
        return this.running;
    }

    /**
     * While busy this returns false and changes nothing; otherwise the flags are set before the
     * thread starts, so isActive is already true when start returns.
     */
    public boolean start() {
        synchronized(this) {
            if (this.busy) {
                return false;
            } else {
                this.busy = true;
                this.running = true;
                this.canceller.resetSignal();
                this.thread = new Thread(()->{
                    try {
                        execute();
                    } finally {
                        // Cleared by the thread itself when execute returns or throws.
                        this.running = false;
                        this.busy = false;
                    }
                }, this.threadName);

                this.thread.start();
                return true;
            }
        }
    }

    /**
     * The lock is held through the join, so start and joinThread's read of the field wait until
     * the thread ends; an interrupted join is swallowed and the fields are cleared anyway.
     */
    public void stopAndJoin() {
        synchronized(this) {
            if (this.thread != null) {
                this.canceller.notifySignal();

                try {
                    this.thread.join();
                } catch (InterruptedException e) {
                }

                this.thread = null;
                this.running = false;
                this.busy = false;
            }

        }
    }

    public void cancel() {
        this.canceller.notifySignal();
    }

    /**
     * Negative durations skip the sleep, and an interrupt just ends it early.
     */
    public static void sleepQuietly(long millis) {
        if (millis >= 0L) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
        }

    }

    public void joinThread(long timeout) {
        Thread t;
        // The reference is copied under the lock and joined outside it, so other synchronized
        // calls are not blocked during the wait; an interrupt ends the wait silently.
        synchronized (this) {
            t = this.thread;
        }

        if (t != null && t.isAlive()) {
            try {
                t.join(timeout);
            } catch (InterruptedException e) {
            }
        }

    }
}
