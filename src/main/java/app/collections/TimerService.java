/*
 * Declares a timer facility. schedule and scheduleRepeating register a named ProgressCallback and
 * return a long id for cancel(long). The other members cover lifecycle, timing, logging and the
 * Dispatchers it exposes.
 */
package app.collections;

import com.seldezo.client.core.Dispatcher;

public interface TimerService {
    long schedule(long delay, ProgressCallback callback, String name);
    long scheduleRepeating(long delay, long period, ProgressCallback callback, String name);
    void cancel();
    /** Cancels the timer schedule returned. */
    void cancel(long id);
    void setTag(String tag);
    void waitFor(long timeout);
    long currentTime();
    void reset();
    Dispatcher getOwner();
    void send(Action action, String name);
    Dispatcher getConnection();
    void pause();
    void initialize();
    void log(String message);
}
