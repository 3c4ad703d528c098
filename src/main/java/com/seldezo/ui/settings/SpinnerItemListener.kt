/*
 * Stores each selected position in the owner's selectionData. SpinnerListObserver attaches it only
 * after a non-empty list is loaded.
 */
package com.seldezo.ui.settings

import android.view.View
import android.widget.AdapterView

class SpinnerItemListener(private val owner: SpinnerListObserver): AdapterView.OnItemSelectedListener {

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        owner.selectionData.value = position
    }

}
