/*
 * Reacts to client auth events on the plugin's coroutine scope by matching two event ordinals: one
 * rereads stored credentials and logs in, the other clears the account.
 */
package com.seldezo.ui.zenvovo

import kotlinx.coroutines.launch
import app.mda.client.impl.callback.AuthEventListener
import app.mda.client.model.EventType

class StateListener(private val plugin: ZenvovoPlugin) : AuthEventListener {
    override fun onEvent(eventType: EventType?) {
        // Once stop has nulled the scope, nothing is launched and the event is dropped.
        plugin.scope?.launch() {
            // Event types are matched by their ordinal
            when (eventType?.ordinal) {
                4 -> {
                    plugin.environment.coreSettings.info("(MDA) User signed in")
                    plugin.startCredentialLogin()
                }
                1 -> {
                    plugin.environment.coreSettings.info("(MDA) User signed out")
                    plugin.clearCredentials()
                }
            }
        }
    }
}
