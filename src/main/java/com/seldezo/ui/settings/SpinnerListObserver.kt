package com.seldezo.ui.settings

import android.widget.Adapter
import android.widget.Spinner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

class SpinnerListObserver(
    val spinner: Spinner,
    private val adapter: SettingsSpinnerAdapter,
    val enabledData: LiveData<*>?,
    private val checkData: LiveData<*>?,
    val selectionData: MutableLiveData<Int>) : Observer<Any?> {

    // Called when a change notification is received from the source LiveData property.
    override fun onChanged(value: Any?) {
        val items = value as List<String>
        // The listener is removed while items and selection change, so these programmatic updates
        // don't write into selectionData.
        spinner.onItemSelectedListener = null
        // An empty list shows one blank placeholder item instead.
        adapter.setItems(if (items.isNotEmpty()) items else arrayListOf(""))
        // Disabled when enabledData is false, when checkData is true, or when there are no real
        // items.
        spinner.isEnabled = enabledData?.value as Boolean? != false &&
            checkData?.value as Boolean? != true &&
            !items.isEmpty()
        spinner.setSelection(
            when {
                items.isNotEmpty() -> {
                    // Without a stored selection, nothing gets selected.
                    selectionData.value ?: Adapter.NO_SELECTION
                }
                else -> {
                    // The adapter only holds an empty placeholder item.
                    0
                }
            },
            false)
        // With no items the listener stays off, so the placeholder can never be stored as a
        // selection.
        if (!items.isEmpty()) {
            spinner.onItemSelectedListener = SpinnerItemListener(this)
        }
    }
}
