package com.seldezo.ui.notifications

import app.picture.cache.RefCounted
import app.contacts.ContactItem
import com.seldezo.ui.ContactSelectionCallback

class ContactImageListener internal constructor(private val notification: OngoingStatusNotification) : ContactSelectionCallback {
    /**
     * The image is applied, and the notification hidden, only when the loaded contact is the
     * target's active channel.
     */
    override fun onContactSelected(image: RefCounted, contact: ContactItem) {
        if (contact.sameIdentity(OngoingStatusNotification.getTarget(notification)?.activeChannel)) {
            OngoingStatusNotification.applyProfileImage(notification, image)
            notification.hide()
        }
    }
}
