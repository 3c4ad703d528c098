package com.seldezo.ui

import app.collections.BackgroundTask
import app.collections.ItemList
import app.history.ChatMessage

/**
 * Asynchronous task deleting selected messages.
 */
class DeleteMessagesTask(owner: DialogOwner, items: ItemList, dialogCallback: DeleteMessageDialogCallback) : BackgroundTask("delete messages") {

    /**
     * Owner providing the client session and the current conversation.
     */
    private val owner: DialogOwner = owner

    /**
     * Messages being deleted.
     */
    private val items: ItemList = items

    /**
     * Callback for dialog actions.
     */
    private val dialogCallback: DeleteMessageDialogCallback = dialogCallback

    /**
     * A matching type 8 history entry is removed first. Then the selected items are deleted, and
     * the dialog is dismissed on the main thread.
     */
    override fun execute() {
        val store = owner.getClientSession().getRecents()
        val historyEntry = store.findItem((owner as ChatFragment.Host).getCurrentId())
        // At most one deleteById call happens, because the loop stops at the first text item
        // matching the entry's key.
        if (historyEntry != null && historyEntry.getItemType() == 8) {
            val id = historyEntry.getHid()
            for (i in items) {
                if (i is ChatMessage && i.matchesId(id)) {
                    store.markDeletedFor(store.findContact((owner as ChatFragment.Host).getCurrentId()), id)
                    break
                }
            }
        }
        val runnable = DeleteMessagesRunnable(dialogCallback)
        val deleter = owner.getClientSession().getMessageHistory()
        // Without a deleter the completion runs at once, so the dialog is still dismissed.
        if (deleter != null) {
            deleter.runOnUpdate(items, runnable)
        } else {
            runnable.run()
        }
    }

    /**
     * Runnable to run after all items are deleted.
     */
    private class DeleteMessagesRunnable(dialogCallback: DeleteMessageDialogCallback) : Runnable {

        private val dialogCallback: DeleteMessageDialogCallback = dialogCallback

        override fun run() {
            // Dismissal is posted to the main thread, whichever thread the deletion finished on.
            SeldezoBaseApplication.get().runOnMainThread(DeleteMessagesDoneRunnable(dialogCallback))
        }

        /**
         * Runnable to run after it is safe to close dialog.
         */
        private class DeleteMessagesDoneRunnable(dialogCallback: DeleteMessageDialogCallback) : Runnable {
            /**
             * Callback for dialog actions.
             */
            private val dialogCallback: DeleteMessageDialogCallback = dialogCallback

            override fun run() {
                dialogCallback.dismiss()
            }
        }
    }
}
