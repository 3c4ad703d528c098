/*
 * Builds an UpdateProfileRequest bound to one ClientSession and passes every argument through
 * unchanged. ProfileUpdateEnvironmentImpl creates one per client, and ProfileUpdateManager calls
 * create once for each sync or async update.
 */
package com.seldezo.ui.profile

import app.picture.cache.Contact
import com.seldezo.client.core.ClientSession
import com.seldezo.client.core.UpdateProfileRequest

internal class ClientProfileUpdateFactory(
    private val client: ClientSession
): ProfileUpdateFactory {
    override fun create(
        profile: Contact?,
        smallImage: ByteArray?,
        imageBytes: ByteArray?,
        largeImage: ByteArray?,
        forceUpdate: Boolean,
        refresh: Boolean,
    ): UpdateProfileRequest {
        return UpdateProfileRequest(client, profile, smallImage, imageBytes, largeImage, forceUpdate, refresh)
    }
}
