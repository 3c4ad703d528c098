/*
 * Decides, on the app's own start intent or a device boot intent, whether to start an auto-login
 * ServiceStarter, and reports a "boot completed" analytics event. handleIntent records which kind
 * of start it was and marks the event pending. If the application is already initialized,
 * handleIntent runs the login check at once; otherwise it registers this handler as a listener so
 * onResume runs the check later. The check ends by reporting the event unless it starts a login
 * task. That task's listener drops the task through releaseLogin when login stops.
 */
package com.seldezo.ui

import android.content.Context
import android.content.Intent
import com.seldezo.client.core.Analytics
import com.seldezo.platform.AppServices
import com.seldezo.platform.TextUtils

class BootHandler(context: Context) : EventListener {

    internal val context: Context = context
    /**
     * Holds the single running login task, or null; releaseLogin sets it back to null.
     */
    private var autoLoginTask: ServiceStarter? = null
    internal var bootReceived: Boolean = false
    private var pushStart: Boolean = false
    internal var widgetStart: Boolean = false
    private var bootPending: Boolean = false

    /**
     * Push and widget starts always go on to the credential check. Any other start goes on only if
     * it was a device boot with autostart enabled; every other case just reports boot completed.
     */
    private fun startAutoLoginIfNeeded() {
        if (!pushStart && !widgetStart) {
            val autoLogin = (bootReceived && AppServices.getSettings().autostart().value as Boolean)
            if (!autoLogin) {
                if (bootReceived && !(AppServices.getSettings().autostart().value as
                                Boolean)) {
                    AppServices.getLogger().log("(BOOT) Auto-login is not enabled")
                }
                logBootCompleted()
                return
            }
        }

        val client = SeldezoBaseApplication.get().client

        val hasCredentials = client.hasCachedCredentials()
        val isConnected = client.isConnected()

        // Stops if there are no cached credentials, or if the client is already connected. A
        // widget start is the exception: for example, a widget start while connected still starts
        // the task.
        if (!hasCredentials || (isConnected && !widgetStart)) {
            logBootCompleted()
            return
        } else {
            if (bootReceived) {
                AppServices.getLogger().log("(BOOT) Auto-login is enabled")
            }
            // At most one task exists at a time. A repeat call while a task exists does nothing,
            // and the boot event stays pending.
            if (autoLoginTask == null) {
                val task = ServiceStarter()
                task.listener = ServiceStartListener(this)
                autoLoginTask = task
                task.start(context)
                return
            } else {
                return
            }
        }
    }

    /**
     * Clears the listener before stopping the task so it no longer reaches this handler. Setting
     * the task to null lets a later check start a new one.
     */
    internal fun releaseLogin() {
        val task = autoLoginTask
        task?.listener = null
        task?.stop(context)
        autoLoginTask = null
    }

    /**
     * bootPending is set in handleIntent and cleared here, so each handled intent is tracked at
     * most once.
     */
    internal fun logBootCompleted() {
        if (!bootPending) {
            return
        }

        Analytics.getInstance().track("boot completed")
        bootPending = false
    }

    /**
     * Runs the check that handleIntent deferred, then unregisters so later notifications don't
     * repeat it.
     */
    override fun onResume() {
        startAutoLoginIfNeeded()
        SeldezoBaseApplication.removeListener(this)
    }

    /**
     * Handles an app start or a device boot intent.
     */
    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }
        val action = intent.getAction()
        if (TextUtils.isEmpty(action)) {
            return
        }
        if (SeldezoBaseApplication.get() == null) {
            return
        }
        var type: String? = null
        // Whether the start came from a push or a widget is known only from the presence of these
        // extras. App starts and device boots report the same analytics type.
        if (action == "com.seldezo.intent.start") {
            pushStart = intent.hasExtra("com.seldezo.pushUsername")
            widgetStart = intent.hasExtra("com.seldezo.WIDGET_ID")
            type = "boot completed"
        } else if (action == "android.intent.action.BOOT_COMPLETED"
                || action == "android.intent.action.QUICKBOOT_POWERON"
                || action == "com.htc.intent.action.QUICKBOOT_POWERON"
        ) {
            // Only this flag lets the autostart setting enable login for a start that is neither a
            // push nor a widget start.
            bootReceived = true
            type = "boot completed"
            AppServices.getLogger().log("(BOOT) Device has started")
        }
        if (type == null) {
            // The intent is not a "boot" or a "start" intent.
            return
        }
        bootPending = true
        Analytics.getInstance().trackStart(type)

        // Before initialization the check is deferred to onResume instead of running now.
        if (!SeldezoBaseApplication.get().isInitialized()) {
            SeldezoBaseApplication.addListener(this)
        } else {
            startAutoLoginIfNeeded()
        }
    }

    private class ServiceStartListener(owner: BootHandler) : ServiceStarter.Listener {

        private val owner: BootHandler = owner

        override fun onLoginStopped() {
            owner.releaseLogin()
        }
    }
}
