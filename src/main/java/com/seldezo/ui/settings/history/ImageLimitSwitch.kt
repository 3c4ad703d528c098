package com.seldezo.ui.settings.history

import android.view.View

/**
 * How many images the history keeps; a tap opens the limits to choose from.
 */
class ImageLimitSwitch(activity: SettingsHistoryActivity) : HistoryRow(activity) {
    override fun getTitle(): String? = activity.locale.formatName("options_history_image_size")

    override fun getSummary(): String? = SettingsHistoryActivity.getModel(activity).imageSize.toString()

    override fun getClickListener(): View.OnClickListener = View.OnClickListener {
        val model = SettingsHistoryActivity.getModel(activity)
        activity.showChoices(getTitle(), SettingsHistoryViewModel.IMAGE_SIZES, model.imageSize, SetImageSizeReference(activity))
    }
}
