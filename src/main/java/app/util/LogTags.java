package app.util;

import com.seldezo.platform.TimeUtils;

/**
 * Time stamps for log lines.
 */
public final class LogTags {
    private LogTags() {
    }

    /** Wall-clock time in milliseconds. */
    public static long now() {
        return TimeUtils.getWallClockMillis();
    }

    public static long current() {
        return now();
    }
}
