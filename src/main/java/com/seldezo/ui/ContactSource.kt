package com.seldezo.ui

import app.collections.ItemList
import app.roster.sort.ContactGroup as AddressBookContact

/**
 * A source of address-book contacts (an AddressBookSearcher) as seen by the screen that lists them.
 */
interface ContactSource {

    /**
     * The screen of an address-book source: it hears the searcher's results through
     * UserListListener and the row clicks through ImageCallback.
     */
    interface Listener : UserListListener, ImageCallback {
        /** New results: the contacts found and the recently contacted ones. */
        fun onSearchForUsers(contacts: ItemList, recentContacts: ItemList)

        /** A search or import is running. */
        fun onSearchingForUsers()

        /** A contact changed state; the rows are redrawn. */
        fun refreshList()

        /** The first complete load of the address book is done. */
        fun onAddressBookUpdated()

        /** A contact row was clicked. */
        fun onContactClick(contact: AddressBookContact)

        override fun onUsersUpdated(contacts: ItemList, otherContacts: ItemList) = onSearchForUsers(contacts, otherContacts)

        override fun onShow() = onSearchingForUsers()

        override fun onUsersLoaded() = onAddressBookUpdated()

        override fun onHide() = refreshList()

        override fun onResult(data: AddressBookContact) = onContactClick(data)
    }
}
