package com.seldezo.ui.settings.history

import android.view.View
import com.seldezo.ui.BaseDialogController

/**
 * Deletes all history after a confirmation; shown only while there is history.
 */
class ClearHistoryRow(activity: SettingsHistoryActivity) : HistoryRow(activity) {
    override fun getTitle(): String? = activity.locale.formatName("options_history_clear")

    override fun getSummary(): String? = null

    override fun getClickListener(): View.OnClickListener = View.OnClickListener {
        val locale = activity.locale
        val dialog = BaseDialogController(true, true, true)
        dialog.setMessage(locale.formatName("options_history_clear_confirm"))
        dialog.createDialog(activity, getTitle(), null, activity.isLightTheme())
        val clear = ClearHistoryRunnable(this)
        dialog.setPositiveButton(locale.formatName("button_ok")) { _, _ ->
            dialog.dismiss()
            clear.run()
        }
        dialog.setNegativeButton(locale.formatName("button_cancel"), HistoryConfirmClickListener(1, dialog))
        dialog.show()
    }
}
