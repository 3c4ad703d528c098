package com.seldezo.ui

/**
 * Fetches the previous (older) page of the shown contact's history from the server; the panel's
 * download row runs it.
 */
class PrevPageAction(private val panel: HistoryPanel) : Runnable {
    override fun run() {
        val client = SeldezoBase.getInstance().client
        val contact = panel.contact ?: return
        client.downloadHistory(contact, null, false)
        panel.requestHistoryUpdate()
    }
}
