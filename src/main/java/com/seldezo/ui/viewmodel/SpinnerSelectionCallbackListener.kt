/*
 * Sends each spinner selection's position to a callback.
 */
package com.seldezo.ui.viewmodel

import android.view.View
import android.widget.AdapterView

/**
 * Spinner selection changed callback listener.
 */
class SpinnerSelectionCallbackListener(
    private var callback: ((Int)->Unit)
) : AdapterView.OnItemSelectedListener {

    /**
     * Clearing the selection does not call the callback.
     */
    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // Only the position is passed; the row view and id are dropped.
        callback.invoke(position)
    }
}
