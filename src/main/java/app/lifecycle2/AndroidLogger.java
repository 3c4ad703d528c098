/*
 * Implements LogSink over android.util.Log, gating each call on isLoggable using the standard Log
 * priorities: VERBOSE 2, DEBUG 3, INFO 4, WARN 5, ERROR 6. A message passes when its priority is
 * at least the configured level, which starts at 4 (INFO), or when Log.isLoggable enables its tag.
 * The two-argument forms pass a null Throwable to Log, and println's force flag bypasses the gate.
 */
package app.lifecycle2;

import android.util.Log;

public class AndroidLogger implements LogSink {
    private int level = 4;

    @Override
    public boolean isLoggable(String tag, int priority) {
        // Either test is enough on its own. At level 4, debug (3) passes only when
        // Log.isLoggable(tag, 3) is true, while warn (5) always passes.
        return level <= priority || Log.isLoggable(tag, priority);
    }

    @Override
    public void error(String tag, String message) {
        if (isLoggable(tag, 6)) {
            Log.e(tag, message, null);
        }
    }

    @Override
    public void verbose(String tag, String message) {
        if (isLoggable(tag, 2)) {
            Log.v(tag, message, null);
        }
    }

    @Override
    public void debug(String tag, String message) {
        if (isLoggable(tag, 3)) {
            Log.d(tag, message, null);
        }
    }

    @Override
    public void info(String tag, String message) {
        if (isLoggable(tag, 4)) {
            Log.i(tag, message, null);
        }
    }

    @Override
    public int getLevel() {
        return level;
    }

    @Override
    public void setLevel(int level) {
        // Any int is accepted. A level of 2 lets every priority through, while a level above 7
        // leaves only tags that Log.isLoggable enables.
        this.level = level;
    }

    @Override
    public void error(String tag, String message, Throwable th) {
        if (isLoggable(tag, 6)) {
            Log.e(tag, message, th);
        }
    }

    @Override
    public void verbose(String tag, String message, Throwable th) {
        if (isLoggable(tag, 2)) {
            Log.v(tag, message, th);
        }
    }

    @Override
    public void debug(String tag, String message, Throwable th) {
        if (isLoggable(tag, 3)) {
            Log.d(tag, message, th);
        }
    }

    @Override
    public void info(String tag, String message, Throwable th) {
        if (isLoggable(tag, 4)) {
            Log.i(tag, message, th);
        }
    }

    @Override
    public void warn(String tag, String message) {
        if (isLoggable(tag, 5)) {
            Log.w(tag, message, null);
        }
    }

    @Override
    public void warn(String tag, String message, Throwable th) {
        if (isLoggable(tag, 5)) {
            Log.w(tag, message, th);
        }
    }

    @Override
    public void println(int priority, String tag, String message) {
        if (isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }

    @Override
    public void println(int priority, String tag, String message, boolean force) {
        if (force || isLoggable(tag, priority)) {
            Log.println(priority, tag, message);
        }
    }

}
