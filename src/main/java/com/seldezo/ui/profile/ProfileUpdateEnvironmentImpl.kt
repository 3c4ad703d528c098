/*
 * Implements ProfileUpdateEnvironment on top of one ClientSession. Session state such as
 * isAuthenticated, the dispatcher and isRecording is delegated to a separate SessionEnvironment.
 * The client supplies caches, account and connection state fresh on every call. The status request
 * sender and the update factory are created once at construction and shared by every update.
 */
package com.seldezo.ui.profile

import app.picture.cache.ProfileCacheService
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.clientstate.SessionEnvironment
import com.seldezo.client.core.events.EventListener
import com.seldezo.client.core.refresh.ProfileRequests
import com.seldezo.client.core.refresh.ProfileRequestsImpl

internal class ProfileUpdateEnvironmentImpl(
    private val sessionEnvironment: SessionEnvironment,
    private val client: ClientSession,
) : ProfileUpdateEnvironment, SessionEnvironment by sessionEnvironment {
    private val profileRequests: ProfileRequests = ProfileRequestsImpl(client)
    /**
     * The client itself acts as the EventListener that receives the ContactList events posted
     * after an update.
     */
    private val profiles = client
    private val factory: ProfileUpdateFactory = ClientProfileUpdateFactory(client)

    override fun getUpdateFactory(): ProfileUpdateFactory {
        return factory
    }

    override fun getSmallImageCache(): ProfileCacheService {
        return client.smallImageCache
    }

    override fun getLargeImageCache(): ProfileCacheService {
        return client.largeImageCache
    }

    override fun getAccount(): AccountRecord? {
        return client.account
    }

    override fun getProfiles(): EventListener {
        return profiles
    }

    override fun getProfileRequests(): ProfileRequests {
        return profileRequests
    }

    /**
     * Counts as connected only while the client is connected and not blocked; otherwise
     * ProfileUpdateManager skips posting the ContactList event.
     */
    override fun isConnected(): Boolean {
        return client.isConnected && !client.isBlocked
    }
}
