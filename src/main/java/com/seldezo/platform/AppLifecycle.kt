package com.seldezo.platform

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Whether the app has a started activity (is in the foreground), from the application's activity
 * callbacks. The one instance registers itself with the application on first use.
 */
class AppLifecycle private constructor() : Application.ActivityLifecycleCallbacks {

    /** Told true when the first activity starts and false when the last one stops. */
    fun interface Listener {
        fun onForegroundChanged(foreground: Boolean)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    private var started = 0

    @Volatile
    var currentActivity: Activity? = null
        private set

    val isForeground: Boolean
        get() = started > 0

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onActivityStarted(activity: Activity) {
        if (started++ == 0) {
            listeners.forEach { it.onForegroundChanged(true) }
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (started > 0 && --started == 0) {
            listeners.forEach { it.onForegroundChanged(false) }
        }
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        if (currentActivity === activity) currentActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}

    companion object {
        private val instance: AppLifecycle by lazy {
            AppLifecycle().also {
                (AppServices.appContext.applicationContext as Application).registerActivityLifecycleCallbacks(it)
            }
        }

        @JvmStatic
        fun get(): AppLifecycle = instance
    }
}
