/*
 * Pairs a built-in sound's file name with its localization key.
 */
package com.seldezo.ui.settings.notifications

data class SeldezoNotificationSound(
    val fileName: String,
    val localizationKey: String,
)
