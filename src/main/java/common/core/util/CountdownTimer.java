package common.core.util;

/**
 * A duration or timer id in milliseconds that can be read and replaced (0 when unset).
 */
public class CountdownTimer {
    private volatile long value;

    public CountdownTimer() {
    }

    public CountdownTimer(long value) {
        this.value = value;
    }

    public long getDuration() {
        return value;
    }

    public long get() {
        return value;
    }

    public void set(long value) {
        this.value = value;
    }
}
