package com.seldezo.ui

import android.content.Intent
import android.view.View
import com.seldezo.ui.history.PermissionAction
import com.seldezo.ui.settings.history.SettingsHistoryActivity

internal class MenuActionListener(private val homePresenter: HomePresenter, private val menuAction: PermissionAction?) :
    ViewActionListener {

    override fun onAction(action: String, view: View) {
        // A null menuAction falls through to the else branch, so the tap does nothing.
        when (menuAction) {
            PermissionAction.STORAGE -> homePresenter.activity.requestPermission(null, PermissionChangeListener(this))
            PermissionAction.SETTINGS -> {
                // SETTINGS and HISTORY act only while a SeldezoActivity is visible; otherwise the
                // tap is ignored.
                SeldezoActivity.getVisibleActivity()?.also {
                    ListUtils.openAppSettings(it, it.packageName)
                }
            }
            PermissionAction.HISTORY -> {
                SeldezoActivity.getVisibleActivity()?.also {
                    it.startActivity(Intent(it, SettingsHistoryActivity::class.java))
                }
            }
            else -> Unit
        }
    }
}
