/*
 * Binds a SoundChoiceItem to a title and a spinner. Each LiveData's current value is applied at
 * bind time and then observed for the holder's lifecycle. Labels come first because the selection
 * and enabled state both read the adapter's contents.
 */
package com.seldezo.ui.settings.notifications

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.seldezo.ui.SpinnerEx
import com.seldezo.ui.settings.SettingsSpinnerAdapter
import net.beltator.R

class SpinnerViewHolder(
    private val lifecycle: LifecycleOwner,
    inflater: LayoutInflater,
    parent: ViewGroup
) : SettingsViewHolder(inflater.inflate(R.layout.settings_spinner_item, parent, false)) {
    internal val titleView = itemView.findViewById<TextView>(R.id.title)

    private val spinner = itemView.findViewById<SpinnerEx>(R.id.spinner)

    private val adapter = SettingsSpinnerAdapter(itemView.context)

    init {
        spinner.setAdapter(adapter)
    }

    override fun onBind(item: Any?) {
        (item as SoundChoiceItem?)?.let {
            updateSpinner(it, it.optionLabels.value)
            it.optionLabels.observe(lifecycle, SpinnerListObserver(it, this))
            applySelection(it.selectedIndex.value)
            it.selectedIndex.observe(lifecycle, DispatchingObserver(3, this))
            applyEnabled(it.enabled.value)
            it.enabled.observe(lifecycle, ToggleObserver(2, this))
            titleView.text = it.title.value
            it.title.observe(lifecycle, SettingsChangeObserver(10, this))
        }
    }

    /**
     * Removes every observer registered with this lifecycle owner on the four fields, not only
     * this holder's.
     */
    override fun onUnbind(item: Any?) {
        (item as SoundChoiceItem).also {
            it.selectedIndex.removeObservers(lifecycle)
            it.optionLabels.removeObservers(lifecycle)
            it.enabled.removeObservers(lifecycle)
            it.title.removeObservers(lifecycle)
        }
    }

    internal fun updateSpinner(item: SoundChoiceItem, labels: List<String>?) {
        // Detached first so that setSelection below cannot reach onOptionSelected while the labels
        // are replaced.
        spinner.setOnItemSelectedListener(null)
        val labelList = labels ?: emptyList()
        // With no labels, a blank entry keeps one row in the spinner; the selection is then 0 and
        // no listener is attached.
        adapter.setItems(labelList.ifEmpty { listOf("") })
        spinner.isEnabled = item.enabled.value == true
        val value = if (labelList.isNotEmpty()) {
            // Int.MIN_VALUE means no selection
            item.selectedIndex.value ?: Int.MIN_VALUE
        } else {
            0
        }
        spinner.setSelection(value, false)
        if (labelList.isNotEmpty()) {
            spinner.setOnItemSelectedListener(SpinnerSelectionListener(item))
        }
    }

    internal fun applySelection(value: Int?) {
        // A null value selects 0, and an empty adapter always gets 0.
        spinner.setSelection(if (adapter.count > 0) (value ?: 0) else 0, false)
    }

    internal fun applyEnabled(value: Boolean?) {
        // Null counts as disabled, and so does an empty adapter.
        spinner.isEnabled = (value ?: false) && !adapter.isEmpty
    }
}
