/*
 * One row of the settings root list, carrying display text, a highlight flag and the intent that
 * open launches from the given context.
 */
package com.seldezo.ui.settings.root

import android.content.Context
import android.content.Intent

class SettingsRootItem(
    val title: String,
    val description: String,
    private val intent: Intent,
    val isHighlighted: Boolean
) {
    fun open(context: Context) {
        context.startActivity(intent)
    }
}
