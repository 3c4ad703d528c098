package com.seldezo.client.core;

/**
 * The client's log calls under the name its classes use; every line goes through Logger to the
 * app's log.
 */
public final class ClientLog {
    private ClientLog() {
    }

    public static void logInfo(String text) {
        Logger.logInfo(text);
    }

    public static void info(String text) {
        Logger.logInfo(text);
    }

    public static void logWarning(String text) {
        Logger.logWarning(text);
    }

    public static void error(String text, Throwable error) {
        Logger.logError(text, error);
    }
}
