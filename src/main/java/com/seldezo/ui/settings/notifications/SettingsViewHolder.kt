/*
 * Base holder that tracks the bound item, so each rebind first lets the subclass detach from the
 * previous item.
 */
package com.seldezo.ui.settings.notifications

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import net.beltator.R

abstract class SettingsViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
    var item: Any? = null
        private set

    fun bind(value: Any?) {
        val oldItem = item
        // A null previous item is skipped, so onUnbind only ever receives non-null items, while
        // onBind may receive null.
        if (oldItem != null) {
            onUnbind(oldItem)
        }

        item = value
        onBind(value)
    }

    abstract fun onBind(item: Any?)
    abstract fun onUnbind(item: Any?)

    protected fun setDividerVisible(visible: Boolean) {
        val divider = itemView.findViewById<View?>(R.id.divider)?: return
        val visibility = if (visible) View.VISIBLE else View.GONE
        if (divider.visibility != visibility) {
            divider.visibility = visibility
        }
    }
}
