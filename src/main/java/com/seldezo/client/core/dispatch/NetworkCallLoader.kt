package com.seldezo.client.core.dispatch

import app.contacts.Channel
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.AppGlobals

class NetworkCallLoader(internal val client: ClientSession): CallLoader {
    override fun loadCalls(channel: Channel) {
        val task = DispatchCallsTask(channel, client)
        AppGlobals.getFileStore().warn("(DISPATCH) Performing network call to load dispatch calls for " +
            channel)
        // Hands the request a task that resends the channel's status (its calls emptied when no answer came).
        task.execute(null, LoadCallsTask(this, channel, task))
    }
}
