package com.seldezo.ui.zenvovo

import com.seldezo.client.core.ConnectionMode
import kotlinx.coroutines.launch

class LoginRunnable(
    private val plugin: ZenvovoPlugin,
    private val domain: String?,
    private val user: String?,
    private val password: String?)
    : Runnable {

    override fun run() {
        // After stop() the scope is cancelled and null, so nothing is launched. The client is
        // checked again inside because stop() may clear it before the coroutine runs.
        plugin.scope?.launch() {
            if (plugin.client == null)  return@launch
            // connect takes the user name, the password, then the network (the domain of the credentials)
            plugin.environment.audioState?.connect(
                    user, password, domain,
                    true, true, false,
                    dispatcher = null,
                    callback = null,
                    mode = ConnectionMode.ADD_ACCOUNT,
                    context = null)
        }
    }
}
