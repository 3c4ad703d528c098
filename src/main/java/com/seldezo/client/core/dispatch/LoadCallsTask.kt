package com.seldezo.client.core.dispatch

import app.contacts.Channel

internal class LoadCallsTask(
    private val loader: NetworkCallLoader,
    private val channel: Channel,
    private val request: DispatchCallsTask) : Runnable {

    /**
     * Calls are emptied before the channel status is sent.
     */
    override fun run() {
        channel.dispatchInfo?.replaceCalls(null)
        loader.client.sendContactStatus(true, channel)
    }
}
