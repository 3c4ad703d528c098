/*
 * For a result with nonzero perm, passes a count of 1 to HistoryPanel.notifyCount, then dispatches
 * PERMISSION_CHANGED; results with perm zero are ignored.
 */
package com.seldezo.ui

import com.seldezo.platform.permission.PermissionResultListener

internal class PermissionChangeListener(private val owner: MenuActionListener) : PermissionResultListener {
    override fun onResult(result: Int, perm: Int) {
        if (perm != 0) {
            val panel = owner.homePresenter
            val count = 1
            HistoryPanel.notifyCount(panel, count)
            HistoryPanel.dispatchEvent(owner.homePresenter, ListEventType.PERMISSION_CHANGED)
        }
    }
}
