package com.seldezo.platform

/** The app's name and language, as sent with shared messages. */
object AppInfo {
    @JvmStatic
    fun getAppName(): String = AppMode.getName()

    /** The device language as a two-letter code. */
    @JvmStatic
    fun getLanguage(): String = DeviceInfo.getLanguageCode()
}
