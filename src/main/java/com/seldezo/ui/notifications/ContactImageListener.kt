package com.seldezo.ui.notifications

import app.picture.cache.RefCounted
import app.contacts.ContactItem
import com.seldezo.ui.ContactSelectionCallback

class ContactImageListener internal constructor(private val notification: ContactNotification2) : ContactSelectionCallback {
    /**
     * The image is applied, and the notification hidden, only when the loaded contact is the
     * target's active channel.
     */
    override fun onContactSelected(image: RefCounted, contact: ContactItem) {
        if (contact.sameIdentity(ContactNotification2.getTarget(notification)?.activeChannel)) {
            ContactNotification2.applyProfileImage(notification, image)
            notification.hide()
        }
    }
}
