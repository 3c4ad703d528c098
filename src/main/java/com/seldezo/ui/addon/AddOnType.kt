/*
 * Lists the kinds of add-on that getAddOns can filter on.
 */
package com.seldezo.ui.addon

enum class AddOnType {
    ProfileButton,
    SettingsItem,
    AutoLaunch,
}
