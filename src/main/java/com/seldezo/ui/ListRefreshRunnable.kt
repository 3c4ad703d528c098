/*
 * Updates the fragment's sticky header and repeats itself while the list keeps scrolling.
 */
package com.seldezo.ui

class ListRefreshRunnable(contactListFragment: ContactListFragment) : Runnable {

    private val owner = contactListFragment

    override fun run() {
        // Updates top header
        ContactListFragment.updateStickyHeader(owner)
        // Reschedules task
        if (ContactListFragment.isScrolling(owner)) {
            // Runs again after 50 ms. The loop stops once scrolling ends or the list view is null.
            ContactListFragment.getListView(owner)?.postDelayed(this, 50)
        }
    }
}
