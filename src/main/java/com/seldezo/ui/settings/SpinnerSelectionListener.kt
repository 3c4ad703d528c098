/*
 * Passes each selected position to the owner's onSelected. When the spinner reports nothing
 * selected, no call is made.
 */
package com.seldezo.ui.settings

import android.view.View
import android.widget.AdapterView

internal class SpinnerSelectionListener(
    private val owner: SpinnerObserver): AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long) {
        owner.onSelected.invoke(position)
    }
}
