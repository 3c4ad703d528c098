package com.seldezo.ui.favorites

import app.contacts.ContactItem
import app.contacts.ContactList
import app.contacts.Visitor
import kotlin.jvm.internal.Ref

// The contact list is accepted but not used.
internal class ContactChangeListener internal constructor(
    contacts: ContactList,
    private val changed: Ref.BooleanRef
) : Visitor {

    override fun dispatch(contact: ContactItem) {
        val muted = contact.isMuted

        // Sync the contact's flag with the stored favorite state and record whether it changed.
        contact.isMuted = FavoritesManager.instance.isFavorite(contact)
        // The flag is OR-accumulated, so once any visited contact changes, it stays true for the
        // rest of the visit.
        this.changed.element = this.changed.element || contact.isMuted != muted
    }
}
