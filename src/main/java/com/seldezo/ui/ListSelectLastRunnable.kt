/*
 * Runnable that selects the last row of the screen's list, and does nothing when there is no
 * adapter or the adapter is empty.
 */
package com.seldezo.ui

import android.widget.ListView

internal class ListSelectLastRunnable constructor(
    private val owner: SessionScreen
) : Runnable {

    public override fun run() {
        val adapter: ContactListAdapter? = ListViewHelper.getAdapter(this.owner.getListView())
        if (adapter == null) {
            return
        }
        if (adapter.count <= 0) {
            return
        }
        val list: ListView? = this.owner.getListView()
        if (list != null) {
            list.setSelection(adapter.count - 1)
        }
    }

}
