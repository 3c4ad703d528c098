package com.seldezo.client.core.clientstate

import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.events.EventListener
import com.seldezo.platform.AppGlobals

class ClientStateAdapter(private val client: ClientSession) : ClientStateSource {

    override fun isSignedIn(): Boolean = client.isSignedIn

    override fun isLoggingOut(): Boolean = client.isLoggingOut

    override fun isOfflineAllowed(): Boolean = client.isOfflineAllowed

    /**
     * Unlocked is the inverse of the lock manager's locked flag.
     */
    override fun isUnlocked(): Boolean = !client.isLocked

    override fun isActive(): Boolean = client.isActive

    override val username: String
        get() = client.accountId

    /**
     * The client itself serves as the event listener.
     */
    override val eventListener: EventListener
        get() = client

    override val commandQueue: Dispatcher
        get() = client.commandQueueRunner

    /**
     * A new factory is built on every access.
     */
    override val contactDisplayFactory: ContactDisplayFactory
        get() = ContactDisplayFactoryImpl(client)

    override fun isLoggedInSoft(): Boolean = client.isLoggedInSoft

    /**
     * Validity comes from the account holder, not the session flags.
     */
    override fun isHolderValid(): Boolean = client.accountHolder.isValid

    override fun isLoginPending(): Boolean = client.isLoginPending
}
