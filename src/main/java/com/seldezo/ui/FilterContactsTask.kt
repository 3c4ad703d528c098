/*
 * Filters the searcher's base and notification lists against one query on a background thread,
 * then posts both results through SeldezoBase as an ApplyResultRunnable.
 */
package com.seldezo.ui

import app.collections.BackgroundTask
import app.collections.ItemList
import java.util.Locale

internal class FilterContactsTask(internal val owner: AddressBookSearcher, private val filter: String?, threadName: String) : BackgroundTask(threadName) {
    override fun execute() {
        // Lowercasing uses Locale.ROOT so the device language does not change matching, and a null
        // query becomes empty; for example "Ana" becomes "ana".
        val lowercaseFilter = filter?.lowercase(Locale.ROOT) ?: ""
        val primary: ItemList = AddressBookSearcher.filterContacts(owner, owner.baseContacts, lowercaseFilter)
        val other: ItemList = AddressBookSearcher.filterContacts(owner, owner.notificationContacts, lowercaseFilter)
        SeldezoBase.getInstance().post(ApplyResultRunnable(this, this, primary, other))
    }
}
