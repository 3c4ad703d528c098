/*
 * Pairs the Application with the set of lifecycle callbacks that LifecycleTracker registered on
 * it, for later removal.
 */
package app.lifecycle2;

import android.app.Application;

import java.util.HashSet;
import java.util.Set;

class CallbackRegistry {

    final Application application;
    final Set<Application.ActivityLifecycleCallbacks> callbacks = new HashSet<>();

    CallbackRegistry(Application application) {
        this.application = application;
    }
}
