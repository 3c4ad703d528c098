package com.seldezo.platform

import com.seldezo.ui.LocaleManager

/** Platform helpers some screens reach under this name. */
object PlatformHelper {
    /** The text formatter (LocaleManager), as AppGlobals.getDeviceInfo gives it. */
    @JvmStatic
    fun getDeviceInfo(): LocaleManager = AppServices.localeManager
}
