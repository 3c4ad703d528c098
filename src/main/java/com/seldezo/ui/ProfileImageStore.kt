package com.seldezo.ui

import com.seldezo.platform.AppGlobals

/**
 * Image pairs go straight to the registered listeners, or are held until deliverPending() when
 * none are registered.
 */
internal object ProfileImageStore {
    private val listeners = ArrayList<KeyCallback>()
    // Images set while no listener is registered, kept until deliverPending()
    private var smallImage: ByteArray? = null
    private var largeImage: ByteArray? = null

    fun addListener(listener: KeyCallback) {
        synchronized(ProfileImageStore::class.java) {
            listeners.add(listener)
        }
    }

    fun removeListener(listener: KeyCallback) {
        synchronized(ProfileImageStore::class.java) {
            val idx = listeners.indexOf(listener)
            if (idx >= 0) listeners.removeAt(idx)
        }
    }

    /**
     * Delivers only when both images are held, then drops them so they are sent once.
     */
    fun deliverPending(): Boolean {
        val smallImage = this.smallImage
        val largeImage = this.largeImage
        if (smallImage != null && largeImage != null) {
            for (listener in listeners)
                listener.onKeys(smallImage, largeImage)
            this.smallImage = null
            this.largeImage = null
            return true
        }
        return false
    }

    fun clearImage() {
        synchronized(ProfileImageStore::class.java) {
            AppGlobals.getFileStore().log("(PROFILE) Removing image")
            for (listener in listeners)
                // Images held for deliverPending() stay in place after this call.
                listener.onClosed()
        }
    }

    fun setImage(image: ByteArray, largeImage: ByteArray) {
        synchronized(ProfileImageStore::class.java) {
            AppGlobals.getFileStore().log("(PROFILE) Setting new image")
            // With no listeners, a new pair replaces any pair already waiting.
            if (listeners.size == 0) {
                smallImage = image
                this.largeImage = largeImage
                return
            }
            for (listener in listeners)
                listener.onKeys(image, largeImage)
        }
    }
}
