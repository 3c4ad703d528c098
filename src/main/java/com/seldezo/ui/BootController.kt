/*
 * Turns start intents and boot broadcasts into an optional auto-login. handleIntent records why it
 * ran, takes a power hold tagged "boot completed", then starts auto-login now or waits for
 * onAppInitialized. startAutoLogin binds the service through a ServiceBinder whose
 * AutostartServiceListener later calls the companion helpers. Those helpers detach the binder and
 * release the hold.
 */
package com.seldezo.ui

import android.content.Context
import android.content.Intent
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.MediaUtils
import com.seldezo.platform.PowerManagerImpl

class BootController(private val context: Context) : UiEventListener {

    private var hasPushUsername = false

    private var hasWidgetId = false

    private var bootCompleted = false

    private var bootTracked = false

    private var service: ServiceBinder? = null

    override fun onAppInitialized() {
        startAutoLogin()
        SeldezoBase.removeListener(this)
    }

    private fun startAutoLogin() {
        // Auto-login runs for a push username, a widget id, or a boot with the autostart setting
        // on. Every other path releases the hold.
        if (hasPushUsername || hasWidgetId || (bootCompleted && AppGlobals.getConfig().autostart().value as Boolean)) {
            val client = SeldezoBase.get().getClient()
            // This reads as !flag || (offline && !hasWidgetId). With the flag set, an offline
            // client still proceeds when a widget id came in.
            if (!client.isAlwaysShowContactsFlag || client.isOffline() && !hasWidgetId) {
                releaseBootTrace()
                return
            }
            if (bootCompleted) {
                AppGlobals.getFileStore().logInfo("(BOOT) Auto-login is enabled")
            }
            // An existing binder means a bind is already under way. A new one is made only after
            // detachService has cleared it.
            if (service == null) {
                val binder = ServiceBinder()
                binder.listener = AutostartServiceListener(this)
                service = binder
                binder.bind(context)
            }
        } else {
            if (bootCompleted && !(AppGlobals.getConfig().autostart().value as Boolean)) {
                AppGlobals.getFileStore().logInfo("(BOOT) Auto-login is not enabled")
            }
            releaseBootTrace()
        }
    }

    fun handleIntent(intent: Intent?) {
        if (intent == null) {
            return
        }

        val action = intent.action
        if (MediaUtils.isEmpty(action)) {
            return
        }

        val seldezoBase = SeldezoBase.get()
        if (seldezoBase == null) {
            return
        }

        // Unknown actions return before the hold is taken, so only these cases reach the code
        // below.
        when (action) {
            "com.seldezo.intent.start" -> {
                hasPushUsername = intent.hasExtra("com.seldezo.pushUsername")
                hasWidgetId = intent.hasExtra("com.seldezo.WIDGET_ID")
            }
            "android.intent.action.BOOT_COMPLETED", "android.intent.action.QUICKBOOT_POWERON", "com.htc.intent.action.QUICKBOOT_POWERON" -> {
                bootCompleted = true
                AppGlobals.getFileStore().logInfo("(BOOT) Device has started")
            }
            else -> return
        }
        bootTracked = true
        PowerManagerImpl.getInstance().acquire("boot completed")

        // If the app is not initialized yet, start waits for the onAppInitialized callback.
        if (!seldezoBase.isInitialized()) {
            SeldezoBase.addListener(this)
        } else {
            startAutoLogin()
        }
    }

    private fun releaseBootTrace() {
        // bootTracked pairs this release with the acquire in handleIntent. Later calls do nothing
        // until another handled intent sets it again.
        if (!bootTracked) {
            return
        }
        PowerManagerImpl.getInstance().release("boot completed")
        bootTracked = false
    }

    companion object {

        @JvmStatic
        fun isBootCompleted(controller: BootController): Boolean {
            return controller.bootCompleted
        }

        @JvmStatic
        fun getContext(controller: BootController): Context {
            return controller.context
        }

        @JvmStatic
        fun hasWidgetIdOf(controller: BootController): Boolean {
            return controller.hasWidgetId
        }

        @JvmStatic
        fun releaseBootTraceFor(controller: BootController) {
            controller.releaseBootTrace()
        }

        @JvmStatic
        fun detachService(controller: BootController) {
            // The listener is cleared before unbinding. service is then nulled so the next
            // startAutoLogin creates a fresh binder.
            controller.service?.listener = null
            controller.service?.unbind(controller.context)
            controller.service = null
        }

    }

}
