/*
 * An icon state marking a switched-off sound or vibrate toggle.
 */
package com.seldezo.ui.settings.notifications

class MutedIconState(enabled: Boolean, iconName: String) : IconState(enabled, iconName)
