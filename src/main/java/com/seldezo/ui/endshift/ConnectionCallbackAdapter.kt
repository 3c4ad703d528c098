package com.seldezo.ui.endshift

import app.picture.cache.Contact
import com.seldezo.client.core.ProfileUpdateCallback

/**
 * Passes `true` to [onResult] when a result arrives and `false` when the request completes
 * without one.
 */
class ConnectionCallbackAdapter internal constructor(
    private val onResult: ((Boolean) -> Unit)?,
) : ProfileUpdateCallback {
    /**
     * The contact is dropped; only the arrival of a result is reported.
     */
    override fun onResult(contact: Contact) {
        onResult?.invoke(true)
    }

    override fun onComplete() {
        onResult?.invoke(false)
    }
}
