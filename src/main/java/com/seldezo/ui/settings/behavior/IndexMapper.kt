/*
 * Turns a list index into a value through the model's activateValueAt.
 */
package com.seldezo.ui.settings.behavior

internal class IndexMapper(private val model: BehaviorSettingsViewModel) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return model.activateValueAt(index)
    }
}
