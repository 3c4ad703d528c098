/*
 * Clears the panel's selection mode, then posts itself again on the list view after 50 ms for as
 * long as shouldPoll returns true.
 */
package com.seldezo.ui

internal class ListPollTask(private val panel: HistoryPanel) : Runnable {

    override fun run() {
        panel.clearSelectionMode()
        if (panel.shouldPoll()) {
            panel.listView?.postDelayed(this, 50L)
        }
    }
}
