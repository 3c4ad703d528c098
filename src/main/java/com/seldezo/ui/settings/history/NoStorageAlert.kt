package com.seldezo.ui.settings.history

import com.seldezo.client.core.MessageFormatter
import com.seldezo.ui.BaseDialogController

/**
 * Tells that history cannot be kept because the app may not use the storage; OK dismisses it.
 */
class NoStorageAlert(private val activity: SettingsHistoryActivity, private val locale: MessageFormatter) :
    BaseDialogController(true, true, false) {

    fun showAlert() {
        setMessage(locale.formatName("storage_permission_error_info"))
        createDialog(activity, locale.formatName("storage_permission_error"), null, activity.isLightTheme())
        setPositiveButton(locale.formatName("button_ok"), HistoryConfirmClickListener(0, this))
        show()
    }
}
