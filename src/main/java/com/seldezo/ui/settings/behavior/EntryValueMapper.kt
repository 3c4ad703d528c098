/*
 * Casts the entry's value to String, so null or non-String values throw, then returns the model's
 * index.
 */
package com.seldezo.ui.settings.behavior

import com.seldezo.client.core.ConfigValue

internal class EntryValueMapper(private val model: BehaviorSettingsViewModel) : (ConfigValue) -> Any? {
    override fun invoke(entry: ConfigValue): Any? {
        return model.activateIndexOf(entry.value as String)
    }
}
