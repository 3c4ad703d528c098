/*
 * Stand-in (stubs/java) for com.crashlytics.android.Crashlytics of the old Fabric Crashlytics SDK
 * (com.crashlytics.sdk.android:crashlytics, not served by Maven Central). Only the members
 * app.collections.CrashLog calls: log, setString, logException, and an instance that CrashLog
 * registers for the activity lifecycle (kept as breadcrumbs).
 * There is no crash-report backend here: lines and keys are written to the Android log under
 * "Crashlytics" and the last ones are kept in memory; a logged exception is written with them.
 */
package com.crashlytics.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.Map;

public class Crashlytics implements Application.ActivityLifecycleCallbacks {
    private static final String TAG = "Crashlytics";
    private static final int MAX_LINES = 64;

    private static final Deque<String> lines = new ArrayDeque<>();
    private static final Map<String, String> keys = new LinkedHashMap<>();

    private static synchronized void keep(String line) {
        if (lines.size() == MAX_LINES) {
            lines.removeFirst();
        }
        lines.addLast(line);
    }

    public static void log(String msg) {
        keep(msg);
        Log.i(TAG, String.valueOf(msg));
    }

    public static void setString(String key, String value) {
        synchronized (Crashlytics.class) {
            keys.put(key, value);
        }
        Log.i(TAG, key + " = " + value);
    }

    /** Records a non-fatal exception together with the keys and lines logged before it. */
    public static void logException(Throwable throwable) {
        StringBuilder sb = new StringBuilder("Non-fatal exception");
        synchronized (Crashlytics.class) {
            for (Map.Entry<String, String> e : keys.entrySet()) {
                sb.append("\n  ").append(e.getKey()).append(" = ").append(e.getValue());
            }
            for (String line : lines) {
                sb.append("\n  | ").append(line);
            }
        }
        Log.w(TAG, sb.toString(), throwable);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        keep("created " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStarted(Activity activity) {
        keep("started " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityResumed(Activity activity) {
        keep("resumed " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityPaused(Activity activity) {
        keep("paused " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityStopped(Activity activity) {
        keep("stopped " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        keep("destroyed " + activity.getClass().getSimpleName());
    }
}
