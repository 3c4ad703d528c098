/*
 * Sends app diagnostics to Crashlytics once init has run, and silently drops every log call before
 * that. init registers Crashlytics through LifecycleSupport and installs a process-wide
 * uncaught-exception handler, storing the earlier handler in previousHandler. Before logException
 * or logText records anything, the current network session is asked to send its config log.
 * flushLogs exposes that same session step to other code in the package.
 */
package app.collections;

import android.app.Application;

import app.lifecycle2.LifecycleSupport;
import com.crashlytics.android.Crashlytics;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppGlobals;

public class CrashLog {

    static Thread.UncaughtExceptionHandler previousHandler;
    private static boolean enabled;
    private static final Thread.UncaughtExceptionHandler crashHandler = new CrashExceptionHandler();

    static void flushLogs() {
        flushSession();
    }

    private static void flushSession() {
        // With no network session yet there is nothing to send, so the step is skipped without
        // error.
        ClientSession session = AppGlobals.getNetwork();
        if (session != null) {
            session.sendConfigLog();
        }
    }

    public static void init(Application application) {
        // Makes init run once; a second pass would read crashHandler back as the previous handler
        // and leave it chained to itself.
        if (enabled)
            return;
        enabled = true;
        LifecycleSupport.register(application, new Crashlytics());
        // Keep the previous handler so the crash handler can chain to it
        previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    public static void logMessage(String value) {
        if (enabled) {
            Crashlytics.log(value);
        }
    }

    public static void logObject(Object obj) {
        if (enabled) {
            // obj must be non-null, because toString is called without a check once logging is
            // enabled.
            String text = obj.toString();
            if (text != null && text.length() > 0) {
                Crashlytics.log(text);
            }
        }
    }

    public static void logKeyValue(String key, String value) {
        if (enabled) {
            Crashlytics.setString(key, value);
        }
    }

    public static void logException(Throwable e) {
        if (enabled) {
            // Sends the session config log before the exception is recorded.
            flushSession();
            Crashlytics.logException(e);
        }
    }

    public static void logText(String text) {
        if (enabled) {
            flushSession();
            Crashlytics.log(text);
        }
    }
}
