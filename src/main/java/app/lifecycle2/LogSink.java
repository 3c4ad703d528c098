package app.lifecycle2;

/**
 * A leveled log with android.util.Log's priorities (2 verbose ... 6 error), as AndroidLogger writes
 * it. Not the app's text log com.seldezo.platform.LogSink, which is a class of its own.
 */
public interface LogSink {
    boolean isLoggable(String tag, int priority);

    int getLevel();

    void setLevel(int level);

    void verbose(String tag, String message);

    void verbose(String tag, String message, Throwable th);

    void debug(String tag, String message);

    void debug(String tag, String message, Throwable th);

    void info(String tag, String message);

    void info(String tag, String message, Throwable th);

    void warn(String tag, String message);

    void warn(String tag, String message, Throwable th);

    void error(String tag, String message);

    void error(String tag, String message, Throwable th);

    void println(int priority, String tag, String message);

    void println(int priority, String tag, String message, boolean force);
}
