/*
 * Hands every click on the view it is attached to to the activity's showHistoryOptions.
 */
package com.seldezo.ui.settings.history

import android.view.View

class ActivityClickListener(private val activity: SettingsHistoryActivity) : android.view.View.OnClickListener {
    override fun onClick(view: View) {
        activity.showHistoryOptions()
    }
}
