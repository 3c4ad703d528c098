/*
 * Registers ActivityListeners on the application's lifecycle. Each listener is wrapped in an
 * ActivityCallbacks, and the wrapper is recorded in a CallbackRegistry so that unregisterAll can
 * detach it later.
 */
package app.lifecycle2;

import android.app.Application;
import android.content.Context;

public class LifecycleTracker {

    private final Application application;

    private CallbackRegistry registry;

    public LifecycleTracker(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The application context must be an Application, otherwise the cast throws
        // ClassCastException.
        this.application = (Application) applicationContext;
        this.registry = new CallbackRegistry(this.application);
    }

    public boolean register(ActivityListener listener) {
        boolean success;
        CallbackRegistry registry = this.registry;
        if (registry == null) {
            success = false;
        } else {
            success = false;
            Application app = registry.application;
            // A null application leads to false, and nothing is registered.
            if (app != null) {
                ActivityCallbacks callbacks = new ActivityCallbacks(registry, listener);
                app.registerActivityLifecycleCallbacks(callbacks);
                // Each registration makes a new wrapper, so registering the same listener twice
                // adds two set entries and delivers every event twice.
                registry.callbacks.add(callbacks);
                success = true;
            }
        }
        return success;
    }

    public void unregisterAll() {
        CallbackRegistry registry = this.registry;
        if (registry != null) {
            // Entries stay in the set after they are unregistered here.
            for (Application.ActivityLifecycleCallbacks callback : registry.callbacks) {
                registry.application.unregisterActivityLifecycleCallbacks(callback);
            }
        }
    }

}
