/*
 * Connection listener for the plugin's client: it logs each outcome, and on start releases the
 * host's held completion callback and calls the plugin's subscribe.
 */
package com.seldezo.ui.zenvovo

import com.seldezo.platform.plugins.PlugInEnvironment
import app.mda.client.impl.callback.ActionCallback
import app.mda.client.model.ResultCode

class EnvironmentCallback(
    private val plugin: ZenvovoPlugin,
    private val environment: PlugInEnvironment)
    : ActionCallback {

    override fun onCancel() {
        environment.coreSettings.info("(MDA) Disconnected")
    }

    override fun onComplete(resultCode: ResultCode?) {
        environment.coreSettings.warn("(MDA) Connection failed")
    }

    override fun onStart() {
        environment.coreSettings.info("(MDA) Connected")
        plugin.pendingOnComplete?.invoke()
        // Cleared so the held callback runs only once.
        plugin.pendingOnComplete = null
        plugin.subscribe()
    }
}
