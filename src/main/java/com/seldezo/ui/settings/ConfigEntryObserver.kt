package com.seldezo.ui.settings

import androidx.lifecycle.Observer
import com.seldezo.client.core.Setting

internal class ConfigEntryObserver(
    private val function: (Any?) -> Any?,
    private val configEntry: Setting) : Observer<Any?> {

    // Invokes the function and sets 'configEntry' value to the result.

    override fun onChanged(value: Any?) {
        val observedValue = function(value)
        // The entry is written only when it has no value yet and the converted value differs from
        // its local value.
        if (!configEntry.hasValue() && configEntry.localValue != observedValue) {
            configEntry.value = observedValue
        }
    }
}
