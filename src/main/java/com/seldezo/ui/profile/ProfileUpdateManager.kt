/*
 * Runs a profile update request and, on success, applies the outcome locally. It copies the
 * returned profile into a fresh user or channel record, writes both image caches, sends a status
 * request for a non-channel profile, and may post a ContactList event. updateAsync hands the
 * request to the session dispatcher and reports through the callback. updateSync runs the request
 * on the calling thread and has no callback. In both, a failure is only logged.
 */
package com.seldezo.ui.profile

import app.picture.cache.ChannelInfo
import app.picture.cache.Contact
import app.picture.cache.UserRecord
import com.seldezo.client.core.ProfileUpdateCallback
import com.seldezo.client.core.events.ContactList
import com.seldezo.platform.ServiceLocator

internal class ProfileUpdateManager(
    private val environment: ProfileUpdateEnvironment,
) : ProfileUpdater {

    override fun updateAsync(
        profile: Contact?,
        smallImage: ByteArray?,
        imageBytes: ByteArray?,
        largeImage: ByteArray?,
        forceUpdate: Boolean,
        refresh: Boolean,
        callback: ProfileUpdateCallback?,
    ) {
        // A null profile or an unauthenticated session ends the call at once, yet the callback
        // still gets onComplete.
        if (profile == null || !environment.isAuthenticated) {
            callback?.onComplete()
            return
        }

        val isChannel = profile is ChannelInfo
        val channelId = if (isChannel) profile.name else null
        // Starts empty and is filled by copyTo from the server result. Cache keys and timestamps
        // therefore come from the result, not the input profile, and updateCaches must only run
        // after copyTo.
        val resultProfile: Contact = if (isChannel) ChannelInfo() else UserRecord()
        val account = environment.getAccount()
        val accountToken = account?.networkUrl

        val updateCaches: () -> Unit = {
            if (imageBytes != null) {
                // Each cache receives the given bytes under the result's name and effective
                // timestamp. When no bytes were given but forceUpdate is set, it gets a bare entry
                // instead. The type argument is 1 for a channel and 0 for a user.
                environment.getSmallImageCache().saveProfileBytes(resultProfile.name, accountToken, if (isChannel) 1 else 0, resultProfile.effectiveTimestamp, imageBytes)
            } else if (forceUpdate) {
                environment.getSmallImageCache().saveProfileEntry(resultProfile.name, accountToken, if (isChannel) 1 else 0)
            }
            if (smallImage != null) {
                environment.getLargeImageCache().saveProfileBytes(resultProfile.name, accountToken, if (isChannel) 1 else 0, resultProfile.effectiveTimestamp, smallImage)
            } else if (forceUpdate) {
                environment.getLargeImageCache().saveProfileEntry(resultProfile.name, accountToken, if (isChannel) 1 else 0)
            }
            if (channelId == null) {
                // Reached only for a non-channel profile, since channelId is null exactly then.
                ServiceLocator.fileStore.warn("Updated own profile, sending status with new timestamp")
                environment.getProfileRequests().send()
            }
            callback?.onResult(resultProfile)
            if (environment.isConnected() && (forceUpdate || smallImage != null || imageBytes != null)) {
                // Posted only while connected and only when something changed, meaning forceUpdate
                // was set or image bytes were given. By this point the callback has already
                // received onResult.
                environment.getProfiles().onEvent(ContactList(true, true, false, environment.isRecording))
            }
        }

        // The request is built from the caller's profile; resultProfile only receives the outcome.
        val profileUpdate = environment.getUpdateFactory().create(profile, smallImage, imageBytes, largeImage, forceUpdate, refresh)
        // Every path through updateAsync calls the callback exactly once. Success gives onResult,
        // while failure or the early guard gives onComplete.
        val done = Runnable {
            if (profileUpdate.isSuccessful) {
                profileUpdate.result.copyTo(resultProfile)
                updateCaches()
            } else {
                callback?.onComplete()
                logSaveError(profile, profileUpdate.errorMessage)
            }
        }

        // Hands the request and the done step to the session's dispatcher.
        profileUpdate.runAsync(environment.dispatcher, done)
    }

    override fun updateSync(
        profile: Contact?,
        smallImage: ByteArray?,
        imageBytes: ByteArray?,
        largeImage: ByteArray?,
        forceUpdate: Boolean,
        refresh: Boolean,
    ) {
        // Same guard as updateAsync, but with no callback to notify.
        if (profile == null || !environment.isAuthenticated) {
            return
        }

        val profileUpdate = environment.getUpdateFactory().create(profile, smallImage, imageBytes, largeImage, forceUpdate, refresh)
        val isChannel = profile is ChannelInfo
        val channelId = if (isChannel) profile.name else null
        val resultProfile: Contact = if (isChannel) ChannelInfo() else UserRecord()
        val account = environment.getAccount()
        val accountToken = account?.networkUrl

        // Same steps as in updateAsync, except that no onResult callback is made.
        val updateCaches: () -> Unit = {
            if (imageBytes != null) {
                environment.getSmallImageCache().saveProfileBytes(resultProfile.name, accountToken, if (isChannel) 1 else 0, resultProfile.effectiveTimestamp, imageBytes)
            } else if (forceUpdate) {
                environment.getSmallImageCache().saveProfileEntry(resultProfile.name, accountToken, if (isChannel) 1 else 0)
            }
            if (smallImage != null) {
                environment.getLargeImageCache().saveProfileBytes(resultProfile.name, accountToken, if (isChannel) 1 else 0, resultProfile.effectiveTimestamp, smallImage)
            } else if (forceUpdate) {
                environment.getLargeImageCache().saveProfileEntry(resultProfile.name, accountToken, if (isChannel) 1 else 0)
            }
            if (channelId == null) {
                ServiceLocator.fileStore.warn("Updated own profile, sending status with new timestamp")
                environment.getProfileRequests().send()
            }
            if (environment.isConnected() && (forceUpdate || smallImage != null || imageBytes != null)) {
                environment.getProfiles().onEvent(ContactList(true, true, false, environment.isRecording))
            }
        }

        // The outcome is read straight after run returns, on the same thread.
        profileUpdate.run()
        if (profileUpdate.isSuccessful) {
            profileUpdate.result.copyTo(resultProfile)
            updateCaches()
        } else {
            logSaveError(profile, profileUpdate.errorMessage)
        }
    }

    /**
     * A null profile is logged as a user named null, and any profile other than a UserRecord is
     * logged as a channel. For example, a ChannelInfo named x with message m logs "Failed to save
     * profile for channel x while doing update_profile (m)".
     */
    private fun logSaveError(profile: Contact?, message: String) {
        var isUser = true
        var name: String? = null
        if (profile != null) {
            isUser = profile is UserRecord
            name = profile.name
        }
        ServiceLocator.fileStore.debug(
            "Failed to save profile for " +
                (if (isUser) "user " else "channel ") + name +
                " while doing " + "update_profile" + " (" + message + ")"
        )
    }
}
