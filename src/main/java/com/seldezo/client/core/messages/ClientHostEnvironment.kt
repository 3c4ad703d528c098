/*
 * Forwards every connection callback to the given network environment and exposes the session as
 * passed in.
 */
package com.seldezo.client.core.messages

import app.transport.ConnectionCallbacks
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.platform.PowerManagerImpl

class ClientHostEnvironment(
    override val client: ClientSession,
    private val networkEnvironment: ConnectionCallbacks
) : ClientHost, ConnectionCallbacks by networkEnvironment {
    /**
     * Read from the power manager singleton on each access, never stored.
     */
    override val backgroundRunner: Dispatcher
        get() = PowerManagerImpl.get().backgroundRunner
}
