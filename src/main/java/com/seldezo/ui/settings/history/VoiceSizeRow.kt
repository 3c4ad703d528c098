package com.seldezo.ui.settings.history

import android.view.View

/**
 * How much voice message history is kept (MB); a tap opens the sizes to choose from.
 */
class VoiceSizeRow(activity: SettingsHistoryActivity) : HistoryRow(activity) {
    override fun getTitle(): String? = activity.locale.formatName("options_history_voice_size")

    override fun getSummary(): String? = SettingsHistoryActivity.getModel(activity).voiceSize.toString() + " MB"

    override fun getClickListener(): View.OnClickListener = View.OnClickListener {
        val model = SettingsHistoryActivity.getModel(activity)
        activity.showChoices(getTitle(), SettingsHistoryViewModel.VOICE_SIZES, model.voiceSize, SetVoiceSizeReference(activity))
    }
}
