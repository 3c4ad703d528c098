package app.shared;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.AppLog;

/**
 * Text, toast and event helpers for screens (see AppLog).
 */
public final class Outlines {
    private Outlines() {
    }

    public static StringBuilder builder(String text) {
        return AppLog.newBuilder(text);
    }

    public static String concat(Object... parts) {
        return AppLog.concat(parts);
    }

    /** Appends the parts to builder and returns the text. */
    public static String append(StringBuilder builder, Object... parts) {
        return AppLog.appendAll(builder, parts).toString();
    }

    /** Shows the translation of key as a toast over activity. */
    public static void showToast(String key, Object activity) {
        AppLog.showToast(key, activity);
    }

    /** Passes event code to the client session's listeners. */
    public static void notifyClient(int code, ClientSession client) {
        AppLog.postEvent(code, client);
    }
}
