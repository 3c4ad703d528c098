package com.seldezo.platform

import com.seldezo.client.core.ClientSession
import com.seldezo.ui.ClientProvider

/**
 * Holds the client session for the parts made before it: they read it here once ClientProvider
 * has published it, or have an action run as soon as it is there.
 */
class ClientSessionHolder {

    val session: ClientSession?
        get() = AppServices.client

    val isReady: Boolean
        get() = session != null

    /** Runs action with the session now, or once the session is created. */
    fun whenReady(action: (ClientSession) -> Unit) {
        val current = session
        if (current != null) {
            action(current)
        } else {
            ClientProvider.clientSubject.firstElement().subscribe { action(it) }
        }
    }
}
