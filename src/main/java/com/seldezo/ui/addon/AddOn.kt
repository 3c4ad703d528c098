package com.seldezo.ui.addon

import android.content.Intent

/**
 * Title, subtitle, intent and status may be null; type selects the registry group.
 */
interface AddOn {
    val type: AddOnType
    val title: String?
    val subtitle: String?
    val isEnabled: Boolean
    val isVisible: Boolean
    val intent: Intent?

    fun addListener(listener: AddOnListener)
    fun removeListener(listener: AddOnListener)
    fun performClick()

    /** Re-reads whether the add-on is enabled and which screen it opens, before they are read. */
    fun refresh()

    val status: String?
}
