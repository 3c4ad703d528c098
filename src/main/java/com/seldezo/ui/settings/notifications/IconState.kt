package com.seldezo.ui.settings.notifications

/**
 * Specifies an icon that can be set for a sound option.
 * @param iconName: name of the icon, if any.
 */
sealed class IconState(private val enabled: Boolean, val iconName: String? = null) {
    /**
     * Exposes the constructor flag as read-only.
     */
    val isEnabled: Boolean
        get() = enabled
}
