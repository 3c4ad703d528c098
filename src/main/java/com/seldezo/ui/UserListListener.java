package com.seldezo.ui;

import app.collections.ItemList;

/**
 * The screen that shows the address-book contacts a searcher finds (AddressBookActivity).
 */
public interface UserListListener {
    /** New results: the contacts shown and the other contacts (those still to be invited). */
    void onUsersUpdated(ItemList contacts, ItemList otherContacts);

    /** The first complete load is done. */
    void onUsersLoaded();

    /** A contact was acted on and leaves the list. */
    void onHide();
}
