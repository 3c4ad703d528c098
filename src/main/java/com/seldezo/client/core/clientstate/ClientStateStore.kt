package com.seldezo.client.core.clientstate

import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.platform.AppGlobals
import com.seldezo.platform.PowerManagerImpl

/**
 * The session environment over one client session: each value is read from the session when
 * asked, so it always describes the session as it is now. Also the log the session's helpers
 * write to.
 */
class ClientStateStore(private val client: ClientSession) : SessionEnvironment {

    private val eventSink = ClientStateHolder.EventSink { event -> client.postEvent(event) }

    override fun getClientState(): ClientState = ClientStateAdapter(client)

    override val isLoggedIn: Boolean
        get() = client.isLoggedIn()

    override val sessionId: String?
        get() = client.getSessionId()

    override val currentUserId: String?
        get() = client.getAccountName()

    override val isSessionReady: Boolean
        get() = client.isSessionReady()

    override val isSessionOpen: Boolean
        get() = client.isSignedIn()

    override val isNotificationsEnabled: Boolean
        get() = client.isUpdateNotificationsEnabled()

    override val usesTransport: Boolean
        get() = client.isConnected()

    override val messageStoreEvents: ClientStateHolder.EventSink
        get() = eventSink

    /** Read from PowerManagerImpl on every access, like the other environments. */
    override val backgroundRunner: Dispatcher
        get() = PowerManagerImpl.get().backgroundRunner

    override val dispatcher: Dispatcher
        get() = client.taskRunner

    override val isAuthenticated: Boolean
        get() = client.isSignedIn()

    override val isRecording: Boolean
        get() = client.isTransmitting()

    /** Writes text to the app log. */
    fun log(text: String) {
        AppGlobals.getFileStore().info(text)
    }
}
