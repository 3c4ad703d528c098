package com.seldezo.ui.settings.history

import android.view.View

/**
 * One row of the history settings list: a title, a summary of the current value and what a tap
 * does.
 */
abstract class HistoryRow(@JvmField val activity: SettingsHistoryActivity) {
    abstract fun getTitle(): String?

    abstract fun getSummary(): String?

    abstract fun getClickListener(): View.OnClickListener

    /**
     * Shows the row's current value again.
     */
    fun refresh() {
        activity.refreshList()
    }
}
