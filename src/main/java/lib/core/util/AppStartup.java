package lib.core.util;

import app.collections.CrashLog;

import com.seldezo.ui.SeldezoBase;

/**
 * Start-up of the crash reporting and reports of caught errors to it.
 */
public final class AppStartup {
    private AppStartup() {
    }

    /** Starts crash reporting for the application (once). */
    public static void init() {
        CrashLog.init(SeldezoBase.getInstance());
    }

    /** Records a caught error with the crash reports. */
    public static void report(Throwable error) {
        CrashLog.logException(error);
    }
}
