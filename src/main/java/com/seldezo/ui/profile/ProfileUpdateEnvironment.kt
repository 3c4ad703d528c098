/*
 * Lists what ProfileUpdateManager needs for one update: the request factory, both image caches,
 * the account, the listener for profile events, status requests and a connectivity check. Session
 * state comes from SessionEnvironment.
 */
package com.seldezo.ui.profile

import app.picture.cache.ProfileCacheService
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.clientstate.SessionEnvironment
import com.seldezo.client.core.events.EventListener
import com.seldezo.client.core.refresh.ProfileRequests

internal interface ProfileUpdateEnvironment : SessionEnvironment {
    fun getUpdateFactory(): ProfileUpdateFactory
    fun getSmallImageCache(): ProfileCacheService
    fun getLargeImageCache(): ProfileCacheService
    fun getAccount(): AccountRecord?
    fun getProfiles(): EventListener
    fun getProfileRequests(): ProfileRequests
    fun isConnected(): Boolean
}
