package com.seldezo.ui.settings.history

/**
 * Deletes all history once the user has confirmed; the screen of parent is refreshed on its UI
 * thread when the deletion is done.
 */
class ClearHistoryRunnable(@JvmField val parent: HistoryRow) : Runnable {
    override fun run() {
        val refresh = HistoryRunnable(0, this)
        SettingsHistoryActivity.getModel(parent.activity).clearHistory { parent.activity.runOnUiThread(refresh) }
    }
}
