/*
 * On any config change, posts a UiTaskRunnable to the host activity's UI thread.
 */
package com.seldezo.ui

import com.seldezo.client.core.ConfigObserver

class MainThreadNotifier internal constructor(@JvmField internal val host: HistoryPanel) : ConfigObserver {

    override fun onChanged() {
        host.getHostActivity().runOnUiThread(UiTaskRunnable(8, this))
    }
}
