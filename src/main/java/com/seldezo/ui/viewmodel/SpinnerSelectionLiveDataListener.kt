package com.seldezo.ui.viewmodel

import android.view.View
import android.widget.AdapterView
import androidx.lifecycle.MutableLiveData

/**
 * Spinner selection changed listener that modifies a live data object.
 */
class SpinnerSelectionLiveDataListener(
    private var liveData: MutableLiveData<Int>
) : AdapterView.OnItemSelectedListener {

    /**
     * Clearing the selection leaves the last position in liveData.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Setting value must happen on the main thread.
        liveData.value = position
    }
}
