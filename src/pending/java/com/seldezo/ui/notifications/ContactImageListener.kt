package com.seldezo.ui.notifications

import app.picture.cache.RefCounted
import app.contacts.ContactItem
import com.seldezo.ui.ContactSelectionCallback

class ContactImageListener internal constructor(private val notification: ContactNotification2) : ContactSelectionCallback {
    /**
     * The image is applied, and the notification hidden, only when startStateFromName accepts the
     * target's active channel.
     */
    override fun onContactSelected(image: RefCounted, contact: ContactItem) {
        if (contact.startStateFromName(notification.target?.activeChannel)) {
            notification.setProfileImage(image)
            notification.hide()
        }
    }
}
