package app.collections;

/**
 * Installed by CrashLog.init as the default handler: writes the session's config log first, then
 * passes the crash to the handler that was installed before.
 */
class CrashExceptionHandler implements Thread.UncaughtExceptionHandler {
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        try {
            CrashLog.flushLogs();
        } catch (Throwable ignored) {
            // The crash itself must still reach the previous handler.
        }
        Thread.UncaughtExceptionHandler previous = CrashLog.previousHandler;
        if (previous != null) {
            previous.uncaughtException(thread, e);
        }
    }
}
