/*
 * Concrete IconState that only passes its enabled flag and icon name upward.
 */
package com.seldezo.ui.settings.notifications

class IconItem(enabled: Boolean, iconName: String) :
    IconState(enabled, iconName)
