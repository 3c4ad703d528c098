/*
 * Handles a click on a history-panel confirmation dialog: it closes the dialog and then, if the
 * client allows it, resets both panel states, clears the context action and redraws the panel.
 */
package com.seldezo.ui

import android.content.DialogInterface

// Click listener of a confirmation dialog shown by the history panel
private class ClearConfirmListener : DialogInterface.OnClickListener {
    private val dialog: ButtonAction
    private val host: HistoryPanel

    constructor(
        host: HistoryPanel,
        dialog: ButtonAction
    ) : super() {
        this.host = host
        this.dialog = dialog
    }

    override fun onClick(dialogInterface: DialogInterface?, which: Int) {
        dialog.dismiss()
        val client = SeldezoBase.get().client
        // The dialog is dismissed before this check, so it closes even when nothing is reset.
        if (!client.isSignedIn() && !client.isAlwaysShowContactsFlag()) return
        HistoryPanel.getPrimaryState(host)?.reset()
        HistoryPanel.getSecondaryState(host)?.reset()
        HistoryPanel.setAction(host, ContextMenuAction.NONE, true)
        HistoryPanel.updateView(host)
    }
}
