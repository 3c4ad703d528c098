/*
 * Creates one UpdateProfileRequest from the update arguments, so ProfileUpdateManager gets
 * requests without building them from a ClientSession itself.
 */
package com.seldezo.ui.profile

import app.picture.cache.Contact
import com.seldezo.client.core.UpdateProfileRequest

internal interface ProfileUpdateFactory {
    fun create(
        profile: Contact?,
        smallImage: ByteArray?,
        imageBytes: ByteArray?,
        largeImage: ByteArray?,
        forceUpdate: Boolean,
        refresh: Boolean,
    ): UpdateProfileRequest
}
