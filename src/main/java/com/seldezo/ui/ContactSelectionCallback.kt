package com.seldezo.ui

import app.picture.cache.RefCounted

/**
 * Callback for a contact selection.
 */
interface ContactSelectionCallback {
    /**
     * Called when a contact is selected.
     *
     * @param contact The reference counted object passed with the selection.
     * @param item The selected contact.
     */
    fun onContactSelected(contact: RefCounted, item: app.contacts.ContactItem)
}
