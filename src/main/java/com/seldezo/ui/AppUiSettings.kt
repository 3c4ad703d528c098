package com.seldezo.ui

import com.seldezo.platform.AppServices

/**
 * UI settings that follow the connection: pictures are taken and sent small (quality 0) while the
 * connection is slow, or always when forceLowQuality is set; full size (1) otherwise.
 */
class AppUiSettings(private val forceLowQuality: Boolean) {
    fun getImageQuality(): Int {
        if (forceLowQuality) return 0
        val client = AppServices.getClient() ?: return 1
        return if (!client.isHighBandwidth() && client.connectionQuality == 0) 0 else 1
    }
}
