/*
 * Pushes each non-null item list into the activity's adapter and skips it while the adapter is
 * null.
 */
package com.seldezo.ui.settings.root

import androidx.lifecycle.Observer

class SettingsRootListObserver(private val activity: SettingsRootActivity) : Observer<List<SettingsRootItem>> {
    override fun onChanged(items: List<SettingsRootItem>?) {
        items?.let { activity.adapter?.setItems(it) }
    }
}
