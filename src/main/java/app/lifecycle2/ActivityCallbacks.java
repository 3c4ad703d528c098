/*
 * Bridges Android's ActivityLifecycleCallbacks to an ActivityListener by forwarding each of the
 * seven lifecycle events unchanged to the delegate. LifecycleTracker creates one of these for each
 * listener it registers, adds it to the Application, and records it in the CallbackRegistry so
 * that unregisterAll can remove it.
 */
package app.lifecycle2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

class ActivityCallbacks implements Application.ActivityLifecycleCallbacks {

    /**
     * Must be non-null, because every callback uses it without a check.
     */
    final ActivityListener delegate;

    ActivityCallbacks(CallbackRegistry registry, ActivityListener delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        delegate.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        delegate.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        delegate.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        delegate.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        delegate.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        delegate.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        delegate.onActivityStopped(activity);
    }
}
