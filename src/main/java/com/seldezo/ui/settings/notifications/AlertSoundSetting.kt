/*
 * Groups an alert sound's localization key, two optional sounds, its required selected sound and a
 * test callback.
 */
package com.seldezo.ui.settings.notifications

import com.seldezo.client.core.Setting

class AlertSoundSetting(
    val localizationKey: String = "", // May be empty
    val primarySound: Setting? = null,
    val secondarySound: Setting? = null,
    val selectedSound: Setting,
    val test: () -> Unit
)
