package com.seldezo.platform

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.provider.Settings
import com.seldezo.client.core.ConfigItem

/**
 * What the app tells of the phone it runs on: a stable device id (the system's Android id for
 * this app), maker, model and Android version.
 */
open class DeviceProvider(private val config: ConfigItem?, private val context: Context?) {

    @get:SuppressLint("HardwareIds")
    open val deviceId: String
        get() = context?.let { Settings.Secure.getString(it.contentResolver, Settings.Secure.ANDROID_ID) } ?: ""

    open val manufacturer: String
        get() = Build.MANUFACTURER ?: ""

    open val model: String
        get() = Build.MODEL ?: ""

    open val osVersion: String
        get() = Build.VERSION.RELEASE ?: ""

    /** E.g. "Google Pixel 7, Android 14". */
    open fun describe(): String = "$manufacturer $model, Android $osVersion"
}
