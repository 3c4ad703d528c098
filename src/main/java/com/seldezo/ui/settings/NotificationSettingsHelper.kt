/*
 * Posts a task to the given dispatcher that asks the notification sound store for the file names
 * at indexes 0 through 26. The store comes from a newly built SettingsViewModelImpl, and nothing
 * is posted when it has none.
 */
package com.seldezo.ui.settings

import android.os.Build
import com.seldezo.client.core.Dispatcher
import com.seldezo.platform.permission.PermissionHelper

/**
 * Post a runnable with a direct reference for configuring notification sound files.
 * Only do this if needed.
 */
object NotificationSettingsHelper {
    // Gets or resolves the notification sound files.
    @JvmStatic
    fun runNotificationSetup(runner: Dispatcher) {
        val settings = SettingsViewModelImpl().notificationSettings ?: return
        val hasStoragePermission = PermissionHelper.hasWriteStorage()
        // Below API level 28, write-storage permission is required. From 28 on, the task is posted
        // with or without it.
        if (!hasStoragePermission && Build.VERSION.SDK_INT < 28) {
            return
        }
        // Each getFileName result is discarded, so only the calls' side effects matter. The 27
        // calls run in order when the dispatcher runs the task.
        runner.post {
            settings.getFileName(0)
            settings.getFileName(1)
            settings.getFileName(2)
            settings.getFileName(3)
            settings.getFileName(4)
            settings.getFileName(5)
            settings.getFileName(6)
            settings.getFileName(7)
            settings.getFileName(8)
            settings.getFileName(9)
            settings.getFileName(10)
            settings.getFileName(11)
            settings.getFileName(12)
            settings.getFileName(13)
            settings.getFileName(14)
            settings.getFileName(15)
            settings.getFileName(16)
            settings.getFileName(17)
            settings.getFileName(18)
            settings.getFileName(19)
            settings.getFileName(20)
            settings.getFileName(21)
            settings.getFileName(22)
            settings.getFileName(23)
            settings.getFileName(24)
            settings.getFileName(25)
            settings.getFileName(26)
        }
    }
}
