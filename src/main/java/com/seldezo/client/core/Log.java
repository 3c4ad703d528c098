package com.seldezo.client.core;

/**
 * Short static logging calls for the UI code; they write to the app log through Logger.
 */
public final class Log {
    private Log() {
    }

    public static void debug(String text) {
        Logger.logDebug(text);
    }

    public static void info(String text) {
        Logger.logInfo(text);
    }

    public static void warn(String text) {
        Logger.logWarning(text);
    }

    public static void error(String text) {
        Logger.logError(text, null);
    }

    public static void error(String text, Throwable error) {
        Logger.logError(text, error);
    }

    /** An unexpected exception: logged as an error with its stack trace. */
    public static void exception(String text, Throwable error) {
        Logger.logError(text, error);
    }
}
