package com.seldezo.ui.settings.history

import android.view.View

/**
 * How long history is kept; a tap opens the retention choices.
 */
class DurationSwitch(activity: SettingsHistoryActivity) : HistoryRow(activity) {
    override fun getTitle(): String? = activity.locale.formatName("options_history_keep")

    override fun getSummary(): String? = SettingsHistoryActivity.getModel(activity).retentionOption.getSummary(activity.locale)

    override fun getClickListener(): View.OnClickListener = ActivityClickListener(activity)
}
