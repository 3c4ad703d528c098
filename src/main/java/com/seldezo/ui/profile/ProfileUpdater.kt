/*
 * Contract for updating a user or channel profile with optional image bytes. The update either
 * holds a worker thread until done or runs asynchronously with an optional callback.
 * DefaultProfileUpdater and ProfileUpdateManager implement it.
 */
package com.seldezo.ui.profile

import androidx.annotation.WorkerThread
import app.picture.cache.Contact
import com.seldezo.client.core.ProfileUpdateCallback

internal interface ProfileUpdater {
    @WorkerThread
    fun updateSync(
        profile: Contact?,
        smallImage: ByteArray?,
        imageBytes: ByteArray?,
        largeImage: ByteArray?,
        forceUpdate: Boolean,
        refresh: Boolean,
    )

    fun updateAsync(
        profile: Contact?,
        smallImage: ByteArray?,
        imageBytes: ByteArray?,
        largeImage: ByteArray?,
        forceUpdate: Boolean,
        refresh: Boolean,
        callback: ProfileUpdateCallback?,
    )
}
