package com.seldezo.client.core.clientstate

import com.seldezo.client.core.events.Event

/**
 * The client state a message environment answers for: whose session it is, whether it is signed
 * in and ready, and where message events go. Work that started under another session or user is
 * dropped by comparing sessionId and currentUserId.
 */
interface ClientStateHolder {

    /** Takes the events the message handlers raise (posted to the session's listeners). */
    fun interface EventSink {
        fun post(event: Event)
    }

    /** A read-only view of the client's state. */
    fun getClientState(): ClientState

    /** Signed in; a download or resend that ends while signed out keeps its item flagged. */
    val isLoggedIn: Boolean

    /** The server's id of the current session. */
    val sessionId: String?

    /** The account the session is signed in with. */
    val currentUserId: String?

    /** The session can store and acknowledge messages. */
    val isSessionReady: Boolean

    /** A session is open, so incoming items are added to their contact's pending items. */
    val isSessionOpen: Boolean

    /** New messages are announced to the listener. */
    val isNotificationsEnabled: Boolean

    /** Images are fetched through the live connection; otherwise the history requests them later. */
    val usesTransport: Boolean

    /** Where message events go. */
    val messageStoreEvents: EventSink
}
