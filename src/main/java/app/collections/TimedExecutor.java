package app.collections;

/**
 * Posts tasks with a delay and exposes a thread through getThread.
 */
public interface TimedExecutor {
    void post(Runnable task, long delay);
    Thread getThread();
}
