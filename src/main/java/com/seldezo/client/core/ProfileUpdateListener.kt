package com.seldezo.client.core

import app.picture.cache.Contact

/** Hears of a profile update: the updated profile (null when it failed), then the end. */
interface ProfileUpdateListener {
    fun onResult(result: Contact?)

    fun onComplete()
}
