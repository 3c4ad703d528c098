package com.seldezo.client.core.dispatch

import app.contacts.Channel

internal class LoadCallsTask(
    private val loader: NetworkCallLoader,
    private val channel: Channel,
    private val request: DispatchCallsTask) : Runnable {

    /**
     * Calls are emptied when the request got no answer (an answer has replaced them), before the
     * channel status is sent.
     */
    override fun run() {
        if (!request.isDone) channel.dispatchInfo?.replaceCalls(null)
        loader.client.sendContactStatus(true, channel)
    }
}
