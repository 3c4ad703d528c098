package com.seldezo.ui;

import app.collections.ItemList;

/**
 * The screen that shows the address-book contacts a searcher finds (AddressBookActivity).
 */
public interface UserListListener {
    /** New results: the contacts shown and the other contacts (those still to be invited). */
    void onUsersUpdated(ItemList contacts, ItemList otherContacts);

    /** An import or search is running: the screen shows its progress. */
    void onShow();

    /** The first complete load is done. */
    void onUsersLoaded();

    /** A contact was acted on and leaves the list. */
    void onHide();
}
