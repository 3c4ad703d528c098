/*
 * Converter that hands a value, which must be a non-null String, to the activity's
 * getTextVisibility.
 */
package com.seldezo.ui.settings

internal class TextVisibilityFunction(private val activity: SettingsActivity): (Any?) -> Any? {

    override fun invoke(v: Any?): Any? {
        return activity.getTextVisibility(v as String)
    }
}
