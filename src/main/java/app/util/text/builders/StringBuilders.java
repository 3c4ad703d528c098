package app.util.text.builders;

import com.seldezo.client.core.AppLog;

/**
 * StringBuilder helpers for log texts and JSON commands (see AppLog).
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    /** A new builder holding the parts. */
    public static StringBuilder start(Object... parts) {
        return AppLog.newBuilder(parts);
    }

    public static StringBuilder builderOf(Object... parts) {
        return AppLog.newBuilder(parts);
    }

    public static StringBuilder of(Object... parts) {
        return AppLog.newBuilder(parts);
    }

    /** Appends the parts to builder and returns it. */
    public static StringBuilder appendAll(StringBuilder builder, Object... parts) {
        return AppLog.appendAll(builder, parts);
    }

    /** Appends value to builder and returns the text. */
    public static String appendAndBuild(Object value, StringBuilder builder) {
        return builder.append(value).toString();
    }

    /** Appends target and suffix and writes the line to the app's log. */
    public static void appendAndLog(StringBuilder builder, Object target, String suffix) {
        AppLog.appendAndLog(builder, target, suffix);
    }

    public static String describe(Throwable error, StringBuilder builder, String separator) {
        return AppLog.describe(error, builder, separator);
    }
}
