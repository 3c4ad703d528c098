/*
 * A host supplies connection callbacks, a client session and a dispatcher for background work.
 */
package com.seldezo.client.core.messages

import app.transport.ConnectionCallbacks
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher

interface ClientHost : ConnectionCallbacks {
    val client: ClientSession
    val backgroundRunner: Dispatcher
}
