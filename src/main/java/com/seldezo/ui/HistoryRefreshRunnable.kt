/*
 * Posts UiTaskRunnable code 1 for this runnable through SeldezoBase's event dispatch.
 */
package com.seldezo.ui

internal class HistoryRefreshRunnable(host: HistorySyncTask) : Runnable {

    val host = host

    override fun run() {
        SeldezoBase.getInstance().dispatchEvent(UiTaskRunnable(1, this))
    }
}
