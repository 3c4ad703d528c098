package app.collections;

/**
 * execute takes a ResultListener, whose callbacks receive a BackgroundTask2.
 */
public interface BackgroundTask2 {

    void execute(ResultListener listener, Object options);

    boolean isQueued(String key);

    void stop();
}
