/*
 * Class whose only member is an empty companion named SettingsUtils.
 */
package com.seldezo.ui.settings

internal class SettingsCompanionHolder {
    companion object SettingsUtils
}
