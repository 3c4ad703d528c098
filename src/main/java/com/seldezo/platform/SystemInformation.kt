package com.seldezo.platform

import com.seldezo.client.core.ConfigSet

/**
 * Facts about the device and the installed app, for key tables and problem reports. The device
 * facts come from [DeviceInfo].
 */
object SystemInformation {

    @JvmStatic
    fun getManufacturer(): String = DeviceInfo.getManufacturer()

    @JvmStatic
    fun getModel(): String = DeviceInfo.getModel()

    @JvmStatic
    fun getPackageName(): String = DeviceInfo.getPackageName()

    @JvmStatic
    fun getPlatformName(): String = DeviceInfo.getPlatformName()

    @JvmStatic
    fun getDeviceDescription(): String = DeviceInfo.getDeviceDescription()

    /** Sonim XP series (XP5800, XP6700, ...), whose programmable key is the emergency key. */
    @JvmStatic
    fun isXpDevice(): Boolean = getManufacturer().lowercase().contains("sonim") && getModel().uppercase().startsWith("XP")

    @JvmStatic
    fun isKindleFireRestricted(): Boolean = DeviceInfo.isKindleFireRestricted()

    @JvmStatic
    fun hasTelephony(): Boolean = DeviceInfo.hasTelephony()

    @JvmStatic
    fun hasBluetoothLe(): Boolean = DeviceInfo.hasBluetoothLe()

    @JvmStatic
    fun getBatteryStatus(): String = DeviceInfo.getBatteryInfo()

    @JvmStatic
    fun getGooglePlayServicesVersion(): String = DeviceInfo.getGooglePlayServicesVersion()

    /** Every setting as "key=value" lines, for the problem report. */
    @JvmStatic
    fun dumpConfig(config: ConfigSet?): String = DeviceInfo.formatSettings(config).joinToString("")
}
