/*
 * Keeps a Spinner in step with a LiveData list of names. Each change reloads the adapter and
 * recomputes the enabled state and selection, and only then attaches a selection listener that
 * reports to onSelected.
 */
package com.seldezo.ui.settings

import android.widget.Spinner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

internal class SpinnerObserver
(
 private val spinner: Spinner,
 private val adapter: SettingsSpinnerAdapter,
 private val enabledData: LiveData<*>?,
 private val disabledData: LiveData<*>?,
 private val selectionData: LiveData<*>,
 internal val onSelected: (Int) -> Unit
) : Observer<Any?>
{
    override fun onChanged(obj: Any?)
    {
        @Suppress("UNCHECKED_CAST")
        val names = obj as List<String>

        // With no listener attached, the setItems and setSelection calls below cannot report a
        // selection.
        spinner.onItemSelectedListener = null

        // An empty list still gets one blank row; the spinner is then disabled, set to index 0 and
        // left without a listener.
        val items = if (names.isEmpty()) { arrayListOf("") } else { names }
        adapter.setItems(items)

        // A missing LiveData or a null value imposes no restriction: with enabledData null,
        // disabledData holding false and two names, the spinner is enabled.
        spinner.isEnabled = (enabledData?.value as Boolean? != false) &&
                disabledData?.value as Boolean? != true &&
                names.isNotEmpty()

        // Int.MIN_VALUE leaves the spinner without a selection
        val index = if (names.isEmpty()) { 0 } else
        {
            selectionData.value as Int? ?: Int.MIN_VALUE
        }

        spinner.setSelection(index, false)

        if (names.isNotEmpty())
        {
            val handler = SpinnerSelectionListener(this)
            spinner.onItemSelectedListener = handler
        }
    }
}
