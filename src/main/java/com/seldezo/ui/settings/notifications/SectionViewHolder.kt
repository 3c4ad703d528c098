/*
 * Binds a section header item to a TextView row, showing its current text at once and then
 * following later changes until unbind removes this lifecycle's observers on headerText.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import net.beltator.R

class SectionViewHolder(
    private val lifecycle: LifecycleOwner,
    inflater: LayoutInflater,
    parent: ViewGroup
): SettingsViewHolder(inflater.inflate(R.layout.section, parent, false)) {
    /**
     * This is null when the inflated root is not a TextView, and then text updates are skipped.
     */
    internal val titleView: TextView? = itemView as? TextView

    override fun onBind(item: Any?) {
        val sectionItem = item as SectionItem?
        titleView?.text = sectionItem?.headerText?.value
        sectionItem?.headerText?.observe(lifecycle) {
            titleView?.text = it
        }
    }

    override fun onUnbind(item: Any?) {
        val sectionItem = item as SectionItem
        sectionItem.headerText.removeObservers(lifecycle)
    }
}
