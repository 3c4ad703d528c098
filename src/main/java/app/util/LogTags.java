package app.util;

import app.collections.StringUtils;

import com.seldezo.platform.TimeUtils;

/**
 * Time stamps and keys for log lines.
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

    /** A stable hex key for an id (the settings hash of its UTF-8 bytes). */
    public static String hashId(String id) {
        return StringUtils.hashToHex(id);
    }
}
