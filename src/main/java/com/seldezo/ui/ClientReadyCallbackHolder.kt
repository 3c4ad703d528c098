package com.seldezo.ui

import app.core.services.ReadyListener
import com.seldezo.client.core.ClientSession
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The listeners waiting for the client (the foreground service's ServiceReadyCallback): each is
 * told once, as soon as ClientProvider has published the client, or at once when added later.
 */
class ClientReadyCallbackHolder(private val client: ClientSession) {
    private val waiting = CopyOnWriteArrayList<ReadyListener>()
    @Volatile
    private var ready = false

    init {
        ClientProvider.clientSubject.filter { it === client }.firstElement().subscribe { onClientReady() }
    }

    val isReady: Boolean
        get() = ready

    fun add(listener: ReadyListener) {
        if (ready) {
            listener.onReady()
        } else {
            waiting.addIfAbsent(listener)
            if (ready && waiting.remove(listener)) listener.onReady()
        }
    }

    fun remove(listener: ReadyListener) {
        waiting.remove(listener)
    }

    private fun onClientReady() {
        ready = true
        for (listener in waiting) {
            if (waiting.remove(listener)) listener.onReady()
        }
    }
}
