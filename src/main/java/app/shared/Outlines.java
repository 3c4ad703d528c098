package app.shared;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Log2;

/**
 * Text, toast and event helpers for screens (see Log2).
 */
public final class Outlines {
    private Outlines() {
    }

    public static StringBuilder builder(String text) {
        return Log2.newBuilder(text);
    }

    public static String concat(Object... parts) {
        return Log2.concat(parts);
    }

    /** Appends the parts to builder and returns the text. */
    public static String append(StringBuilder builder, Object... parts) {
        return Log2.appendAll(builder, parts).toString();
    }

    /** Shows the translation of key as a toast over activity. */
    public static void showToast(String key, Object activity) {
        Log2.showToast(key, activity);
    }

    /** Passes event code to the client session's listeners. */
    public static void notifyClient(int code, ClientSession client) {
        Log2.postEvent(code, client);
    }
}
