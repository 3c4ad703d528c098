/*
 * Applies one filter run's two contact lists to the searcher and notifies its listener, but only
 * while the task that produced them is still the searcher's current filterTask.
 */
package com.seldezo.ui

import app.collections.ItemList

internal class ApplyResultRunnable(
        private val owner: FilterContactsTask,
        private val expected: FilterContactsTask,
        private val result: ItemList,
        private val secondaryResult: ItemList) : Runnable {

    override fun run() {
        // A newer filter task replacing filterTask makes this check fail, so stale results are
        // dropped without touching the lists.
        if (expected == owner.owner.filterTask) {
            owner.owner.contacts = result
            owner.owner.otherContacts = secondaryResult
            (owner.owner.updateListenerRef.get() as UserListListener?)?.onUsersUpdated(result, secondaryResult)
        }
    }
}
