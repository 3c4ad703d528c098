package com.seldezo.ui.notifications

import androidx.core.app.NotificationCompat
import app.picture.cache.RefCounted

/**
 * Takes part in building an AppNotification: refresh runs before the builder is made, getImages
 * names the images to keep locked while it is built, and applyTo customizes the builder last.
 */
interface NotificationListener {
    fun getImages(): List<RefCounted>?

    fun refresh()

    fun applyTo(builder: NotificationCompat.Builder)
}
