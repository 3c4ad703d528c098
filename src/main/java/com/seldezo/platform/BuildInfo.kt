package com.seldezo.platform

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.media.AudioManager
import android.os.Build
import android.os.UserManager
import android.telephony.TelephonyManager
import android.view.Surface
import android.view.ViewConfiguration
import android.view.WindowManager
import androidx.core.app.NotificationManagerCompat
import java.text.DateFormat
import java.util.Date

/** What this device and this build offer, read from the system when asked. */
object BuildInfo {

    private fun context(): Context = AppServices.appContext

    private fun hasFeature(feature: String): Boolean = context().packageManager.hasSystemFeature(feature)

    @JvmStatic
    fun isBluetoothSupported(): Boolean = DeviceInfo.hasBluetooth()

    /** "1" when the device has Bluetooth LE, else "0" (for the button shop link). */
    @JvmStatic
    fun getBleInfo(): String = if (hasFeature(PackageManager.FEATURE_BLUETOOTH_LE)) "1" else "0"

    /** "1" when the device has classic Bluetooth, else "0" (for the button shop link). */
    @JvmStatic
    fun getBluetoothInfo(): String = if (hasFeature(PackageManager.FEATURE_BLUETOOTH)) "1" else "0"

    @JvmStatic
    fun isLocationAvailable(): Boolean = hasFeature(PackageManager.FEATURE_LOCATION)

    /** True when location is switched on in the system settings. */
    @JvmStatic
    fun isLocationEnabled(): Boolean = DeviceInfo.isLocationEnabled()

    @JvmStatic
    fun canShowNotifications(): Boolean = NotificationManagerCompat.from(context()).areNotificationsEnabled()

    @JvmStatic
    fun hasCamera(): Boolean = DeviceInfo.hasCamera()

    @JvmStatic
    fun hasEarpiece(): Boolean = DeviceInfo.hasTelephony()

    /** Battery optimisation and overlay permission exist from Android 6. */
    @JvmStatic
    fun supportsBatteryOptimization(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @JvmStatic
    fun supportsDrawOverlays(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

    @JvmStatic
    fun canReadRinger(): Boolean = context().getSystemService(Context.AUDIO_SERVICE) != null

    @JvmStatic
    fun isRingerSilent(): Boolean {
        val am = context().getSystemService(Context.AUDIO_SERVICE) as AudioManager? ?: return false
        return am.ringerMode != AudioManager.RINGER_MODE_NORMAL
    }

    /** The phone's call state (telephony, then telecom). */
    @JvmStatic
    fun getCallState(): Int = DeviceInfo.getCallState()

    /** The SIM's phone number, or null where it is unknown or may not be read. */
    @JvmStatic
    fun getPhoneNumber(): String? = DeviceInfo.getPhoneNumber()

    @JvmStatic
    fun isPhone(): Boolean {
        val tm = context().getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager? ?: return false
        return tm.phoneType != TelephonyManager.PHONE_TYPE_NONE
    }

    /** Category the enus button intents are registered with. */
    @JvmStatic
    fun getButtonIntentCategory(): String = Intent.CATEGORY_DEFAULT

    /** Devices with a hardware menu key, where the menu-key window flag misbehaves. */
    @JvmStatic
    fun hasMenuKeyFlagIssue(): Boolean = ViewConfiguration.get(context()).hasPermanentMenuKey()

    /** A display whose natural orientation is turned (rotation 90 or 270 at rest). */
    @JvmStatic
    fun hasRotatedDisplay(): Boolean {
        val wm = context().getSystemService(Context.WINDOW_SERVICE) as WindowManager? ?: return false
        @Suppress("DEPRECATION")
        val rotation = wm.defaultDisplay?.rotation ?: return false
        val turned = rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270
        val landscape = context().resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        return turned != landscape
    }

    @JvmStatic
    fun isNokiaX(): Boolean = DeviceInfo.isNokiaDevice()

    /** True when a device policy has set app restrictions for this app. */
    @JvmStatic
    fun isRestricted(): Boolean {
        val um = context().getSystemService(Context.USER_SERVICE) as UserManager? ?: return false
        val restrictions = um.getApplicationRestrictions(context().packageName)
        return restrictions != null && !restrictions.isEmpty
    }

    @JvmStatic
    fun isRestrictedBuild(): Boolean = isRestricted()

    /** True when the app runs as a test environment (AppServices.setTestEnvironment). */
    @JvmStatic
    fun isTestBuild(): Boolean = AppServices.isTestEnvironment()

    /** When this build of the app was installed, as a date and time. */
    @JvmStatic
    fun getBuildTime(): String {
        return try {
            val info = context().packageManager.getPackageInfo(context().packageName, 0)
            DateFormat.getDateTimeInstance().format(Date(info.lastUpdateTime))
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }
}
