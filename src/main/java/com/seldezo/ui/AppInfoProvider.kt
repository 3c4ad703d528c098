/*
 * Each invoke returns a fresh PermissionState holding whether write storage is granted and whether
 * the host's app can request it.
 */
package com.seldezo.ui

import com.seldezo.platform.permission.PermissionHelper
import com.seldezo.ui.history.PermissionState

internal class AppInfoProvider(host: HistoryPanel) : Function0<Any> {
    private val host: HistoryPanel = host

    override fun invoke(): Any {
        return PermissionState(
            PermissionHelper.hasWriteStorage(),
            PermissionHelper.canRequestWriteStorage(host.app)
        )
    }

}
