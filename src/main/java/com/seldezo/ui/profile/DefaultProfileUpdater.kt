/*
 * Process-wide ProfileUpdater that forwards every sync and async call unchanged to a single
 * ProfileUpdateManager. That manager is built once, on first use of this object, from the voice
 * channel and network services held by ServiceLocator.
 */
package com.seldezo.ui.profile

import androidx.annotation.WorkerThread
import app.picture.cache.Contact
import com.seldezo.client.core.ProfileUpdateCallback
import com.seldezo.platform.ServiceLocator

internal object DefaultProfileUpdater : ProfileUpdater {
    /**
     * ServiceLocator must already hold voiceChannels and network on first access, because a null
     * value throws from the !! here.
     */
    private val updater: ProfileUpdateManager =
        ProfileUpdateManager(
            ProfileUpdateEnvironmentImpl(
                ServiceLocator.voiceChannels!!,
                ServiceLocator.network!!,
            )
        )

    /**
     * ProfileUpdateManager runs the request on the calling thread, so this call holds the thread
     * until the update is done.
     */
    @WorkerThread
    override fun updateSync(
        profile: Contact?,
        smallImage: ByteArray?,
        imageBytes: ByteArray?,
        largeImage: ByteArray?,
        forceUpdate: Boolean,
        refresh: Boolean,
    ) {
        updater.updateSync(profile, smallImage, imageBytes, largeImage, forceUpdate, refresh)
    }

    override fun updateAsync(
        profile: Contact?,
        smallImage: ByteArray?,
        imageBytes: ByteArray?,
        largeImage: ByteArray?,
        forceUpdate: Boolean,
        refresh: Boolean,
        callback: ProfileUpdateCallback?,
    ) {
        updater.updateAsync(profile, smallImage, imageBytes, largeImage, forceUpdate, refresh, callback)
    }
}
