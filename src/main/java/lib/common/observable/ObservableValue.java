package lib.common.observable;

import com.seldezo.client.core.ConfigObserver;

/**
 * A live setting value handed to a screen or service: read it, write it, watch it, and release
 * it when done. A locked value is fixed by the server or device policy and can't be changed by
 * the user.
 */
public interface ObservableValue<T> {

    T getValue();

    void setValue(T value);

    /** The value stored on this device, ignoring what the server pushes. */
    T getLocalValue();

    /** True when policy fixes the value. */
    boolean isLocked();

    /** The value policy fixes it to (meaningful when isLocked). */
    T getLockedValue();

    /** Calls observer whenever the value changes, until released. */
    void addObserver(ConfigObserver observer);

    /** Stops all observing started through this value and lets it go. */
    void release();

    default void subscribe(ConfigObserver observer) {
        addObserver(observer);
    }

    default void observe(ConfigObserver observer) {
        addObserver(observer);
    }

    default void unsubscribe() {
        release();
    }

    default void dispose() {
        release();
    }
}
