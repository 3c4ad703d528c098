package shared.common.app;

import com.seldezo.platform.TimeUtils;

/**
 * Reacts to clock, time-zone and locale changes by dropping the cached date and time formats,
 * so the next formatted time uses the new settings.
 */
public final class Clock {
    private Clock() {
    }

    /** The wall clock or the time zone changed. */
    public static void onTimeChanged() {
        TimeUtils.reset();
    }

    /** The locale changed. */
    public static void resetFormats() {
        TimeUtils.reset();
    }
}
