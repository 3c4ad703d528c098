/*
 * Forwards the spinner's chosen position to SoundChoiceItem.onOptionSelected.
 */
package com.seldezo.ui.settings.notifications

import android.view.View
import android.widget.AdapterView

class SpinnerSelectionListener(
    private val item: SoundChoiceItem
) : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        item.onOptionSelected(position)
    }

    /**
     * Losing the selection leaves the item untouched, so it keeps its last index.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
