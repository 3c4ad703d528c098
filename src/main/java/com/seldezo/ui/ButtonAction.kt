/*
 * Dialog that, when dismissed, hands its dialog to the host panel's dismissDialog.
 */
package com.seldezo.ui

class ButtonAction(
    private val host: HistoryPanel,
    combine: Boolean,
    grouped: Boolean,
    ds: Boolean
) : SignalDialog(combine, grouped, ds) {
    override fun onDismissed() {
        host.dismissDialog(dialog)
    }
}
