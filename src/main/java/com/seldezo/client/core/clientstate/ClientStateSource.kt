package com.seldezo.client.core.clientstate

import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.events.EventListener

/**
 * Read-only view of client state, letting callers depend on this instead of the session.
 */
interface ClientStateSource {

    fun isSignedIn(): Boolean

    fun isLoggedInSoft(): Boolean

    fun isHolderValid(): Boolean

    fun isLoggingOut(): Boolean

    fun isOfflineAllowed(): Boolean

    fun isUnlocked(): Boolean

    fun isActive(): Boolean

    fun isLoginPending(): Boolean

    val username: String

    val commandQueue: Dispatcher

    val contactDisplayFactory: ContactDisplayFactory

    val eventListener: EventListener
}
