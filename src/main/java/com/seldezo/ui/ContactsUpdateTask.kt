/*
 * Loads contacts from the alternate source into the searcher and notifies its listener, but only
 * if the base list is still empty.
 */
package com.seldezo.ui

import app.collections.ItemList

internal class ContactsUpdateTask(private val owner: AddressBookSearcher) : Runnable {
    override fun run() {
        // Loading runs before the lock is taken, so the lock covers only the check and the swap.
        val contacts: ItemList = this.owner.loadAlternateContacts()
        synchronized(this.owner.lock) {
            // A non-empty base list is kept, and the loaded one is discarded with no notification.
            if (this.owner.baseContacts.empty()) {
                this.owner.baseContacts = contacts
                (this.owner.updateListenerRef.get() as UserListListener?)?.onUsersUpdated(this.owner.baseContacts, this.owner.notificationContacts)

                (this.owner.updateListenerRef.get() as UserListListener?)?.onUsersLoaded()
            }
        }
    }
}
