package app.helpers;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.AppLog;

/**
 * Log and event helpers for client requests (see AppLog).
 */
public final class Outlined {
    private Outlined() {
    }

    /** Appends target and suffix and writes the line to the app's log. */
    public static void appendAndLog(StringBuilder builder, Object target, String suffix) {
        AppLog.appendAndLog(builder, target, suffix);
    }

    public static String describeError(Throwable error, StringBuilder builder, String separator) {
        return AppLog.describe(error, builder, separator);
    }

    /** Passes event code to the client session's listeners. */
    public static void notifyClient(int code, ClientSession client) {
        AppLog.postEvent(code, client);
    }
}
