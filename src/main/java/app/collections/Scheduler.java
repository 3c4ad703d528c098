/*
 * Interface for scheduling tagged Runnables, reading the current time and stopping.
 */
package app.collections;

public interface Scheduler {
    boolean isRunning();

    long currentTime();

    void stop();

    void schedule(long interval, Runnable runnable, String tag);
}
