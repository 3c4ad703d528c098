package com.seldezo.ui.features

import com.seldezo.client.core.ConfigValue
import com.seldezo.platform.AppGlobals

/**
 * Switches of the UI that follow the configuration.
 */
object UiFlags {
    /**
     * Shared device mode (enableSharedDeviceAccounts): the user works under the name of the shift,
     * and the end of shift countdown may have to show over other apps.
     */
    fun enabled(): ConfigValue = AppGlobals.getConfig().enableSharedDeviceAccounts()
}
