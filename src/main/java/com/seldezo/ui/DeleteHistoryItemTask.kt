package com.seldezo.ui

import app.collections.BackgroundTask
import app.contacts.ContactItem

/**
 * Asynchronous clear history task.
 */
class DeleteHistoryItemTask(owner: DialogOwner, contact: ContactItem, dialogCallback: HistoryDeleteDialogCallback) : BackgroundTask("delete messages") {

    /**
     * Owner providing the client session.
     */
    private val owner: DialogOwner = owner

    /**
     * Contact whose history is deleted.
     */
    private val contact: ContactItem = contact

    /**
     * Callback for dialog actions.
     */
    private val dialogCallback: HistoryDeleteDialogCallback = dialogCallback

    /**
     * Removes the contact's type 8 history entry, if present, then deletes the contact's history
     * and dismisses the dialog.
     */
    override fun execute() {
        val store = owner.getClientSession().getRecents()
        val historyEntry = store.getEntry(contact)
        if (historyEntry != null && historyEntry.getItemType() == 8) {
            val id = historyEntry.getHid()
            store.markDeletedFor(contact, id)
        }
        val runnable = DeleteHistoryItemRunnable(dialogCallback)
        val deleter = owner.getClientSession().getMessageHistory()
        // Without a deleter the completion runs immediately on this background thread and still
        // reaches the dialog through the main thread.
        if (deleter != null) {
            deleter.runForContact(contact, runnable)
        } else {
            runnable.run()
        }
    }

    /**
     * Runnable to run after all items are deleted.
     */
    private class DeleteHistoryItemRunnable(dialogCallback: HistoryDeleteDialogCallback) : Runnable {

        private val dialogCallback: HistoryDeleteDialogCallback = dialogCallback

        override fun run() {
            // Posted so that dismiss always runs on the main thread.
            SeldezoBaseApplication.get().runOnMainThread(DeleteHistoryItemDoneRunnable(dialogCallback))
        }

        /**
         * Runnable to run after it is safe to close dialog.
         */
        private class DeleteHistoryItemDoneRunnable(dialogCallback: HistoryDeleteDialogCallback) : Runnable {
            /**
             * Callback for dialog actions.
             */
            private val dialogCallback: HistoryDeleteDialogCallback = dialogCallback

            override fun run() {
                dialogCallback.dismiss()
            }
        }
    }
}
