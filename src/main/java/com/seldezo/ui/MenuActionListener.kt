/*
 * Runs the step tied to its PermissionAction when a view action fires. The action string and view
 * are not used, and a null or other action does nothing.
 */
package com.seldezo.ui

import android.content.Intent
import android.view.View
import com.seldezo.ui.history.PermissionAction
import com.seldezo.ui.settings.history.SettingsHistoryActivity

internal class MenuActionListener(val homePresenter: HistoryPanel, private val menuAction: PermissionAction?) :
    ViewActionListener {

    override fun onAction(action: String, view: View) {
        when (menuAction) {
            // The listener wraps this object so a permission change can reach it.
            PermissionAction.PERMISSIONS -> homePresenter.activity.requestPermissionsFor4(null, PermissionChangeListener(this))
            PermissionAction.SYSTEM_SETTING -> {
                // SETTINGS and HISTORY act only while a SeldezoActivity is visible; otherwise the
                // tap is ignored.
                SeldezoActivity.getVisibleActivity()?.also {
                    // Opens the system settings page for the visible activity's own package.
                    ListUtils.openAppSettings(it, it.packageName)
                }
            }
            PermissionAction.APP_SETTING -> {
                SeldezoActivity.getVisibleActivity()?.also {
                    it.startActivity(Intent(it, SettingsHistoryActivity::class.java))
                }
            }
            else -> Unit
        }
    }
}
