/*
 * An ActivityListener that passes each created, started or resumed activity to
 * LifecycleSupport.updateForeground; pause, stop and destroy keep the inherited no-ops.
 */
package app.lifecycle2;

import android.app.Activity;
import android.os.Bundle;

class ForegroundTracker extends ActivityListener {

    final LifecycleSupport owner;

    ForegroundTracker(LifecycleSupport owner) {
        this.owner = owner;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        owner.updateForeground(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        owner.updateForeground(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        owner.updateForeground(activity);
    }

}
