package com.seldezo.client.core.refresh

import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.refresh.ReconnectAction

class ReconnectActionImpl(private val client: ClientSession) : ReconnectAction {

    override fun perform() {
        // The reconnect runs on the session thread, not the caller's.
        client.runOnSession {
            client.reconnectNow()
        }
    }
}
