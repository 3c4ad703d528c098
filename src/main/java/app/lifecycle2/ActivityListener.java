/*
 * A lifecycle listener base in which subclasses must handle create, resume and start. Destroy,
 * pause, save-state and stop default to doing nothing. ActivityCallbacks delivers the events.
 */
package app.lifecycle2;

import android.app.Activity;
import android.os.Bundle;

public abstract class ActivityListener {

    abstract public void onActivityCreated(Activity activity, Bundle savedInstanceState);

    abstract public void onActivityResumed(Activity activity);

    abstract public void onActivityStarted(Activity activity);

    public void onActivityDestroyed(Activity activity) {
    }

    public void onActivityPaused(Activity activity) {
    }

    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    public void onActivityStopped(Activity activity) {
    }

}
