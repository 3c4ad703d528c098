/*
 * Once the progress dialog is dismissed, hands that dialog to the HistoryPanel that owns it.
 */
package com.seldezo.ui

class ItemClickTask constructor(private val owner: HistoryPanel) : ProgressDialogController() {
    override fun onDismissed() {
        owner.handleDialogClick(dialog)
    }
}
