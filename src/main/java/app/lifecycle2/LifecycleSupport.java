package app.lifecycle2;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Starts reporting kits (such as Crashlytics) for the application: each kit that wants activity
 * events is registered for them, the activity in the foreground is tracked, and once every kit
 * has reported in, the support counts as ready and its listener is told.
 */
public class LifecycleSupport {
    private static final String TAG = "LifecycleSupport";

    private static volatile LifecycleSupport instance;

    final ResultCallback listener;
    final AtomicBoolean ready = new AtomicBoolean(false);

    private final Application application;
    private final Object[] kits;
    private final LifecycleTracker tracker;
    private WeakReference<Activity> foreground;

    LifecycleSupport(Application application, Object[] kits, ResultCallback listener) {
        this.application = application;
        this.kits = (kits != null) ? kits : new Object[0];
        this.listener = listener;
        this.tracker = new LifecycleTracker(application);
    }

    /**
     * Registers the kits once per process; a second call returns the support already running.
     */
    public static LifecycleSupport register(Application application, Object... kits) {
        LifecycleSupport support = instance;
        if (support != null) {
            return support;
        }
        synchronized (LifecycleSupport.class) {
            if (instance == null) {
                support = new LifecycleSupport(application, kits, new ResultCallback() {
                    @Override
                    public void onResult(Object result) {
                        Log.i(TAG, "Reporting kits ready");
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e(TAG, "A reporting kit failed to start", e);
                    }
                });
                support.start();
                instance = support;
            }
            return instance;
        }
    }

    public static LifecycleSupport get() {
        return instance;
    }

    private void start() {
        tracker.register(new ForegroundTracker(this));
        CountdownCallback countdown = new CountdownCallback(this, kits.length);
        for (Object kit : kits) {
            try {
                if (kit instanceof Application.ActivityLifecycleCallbacks) {
                    application.registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks) kit);
                }
                countdown.onResult(kit);
            } catch (Exception e) {
                countdown.onError(e);
            }
        }
    }

    void updateForeground(Activity activity) {
        foreground = new WeakReference<>(activity);
    }

    /** The activity most recently created, started or resumed, or null. */
    public Activity getForegroundActivity() {
        WeakReference<Activity> ref = foreground;
        return (ref != null) ? ref.get() : null;
    }

    public boolean isReady() {
        return ready.get();
    }

    public Application getApplication() {
        return application;
    }
}
