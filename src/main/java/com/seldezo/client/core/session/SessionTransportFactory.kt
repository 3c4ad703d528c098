package com.seldezo.client.core.session

import app.transport.TaskQueue
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.SnSubscribeRequest
import com.seldezo.platform.NetworkAddressResolver

class SessionTransportFactory(private val client: ClientSession) : TransportFactory {

    override fun create(forStreaming: Boolean): TaskQueue {
        // Local addresses are resolved again on each create call.
        return SnSubscribeRequest(
            client,
            client.username,
            client.accountName,
            NetworkAddressResolver.getLocalAddresses(),
            forStreaming
        )
    }
}
