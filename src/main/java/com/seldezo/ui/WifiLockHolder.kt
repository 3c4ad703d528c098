package com.seldezo.ui

import android.content.Context
import android.net.wifi.WifiManager
import com.seldezo.platform.AppServices

/**
 * Keeps WiFi awake (high performance) while the app is connected over WiFi, so voice keeps
 * flowing with the screen off.
 */
class WifiLockHolder {
    private val lock: WifiManager.WifiLock? = try {
        val wm = SeldezoBase.getInstance().applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager?
        @Suppress("DEPRECATION")
        wm?.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "seldezo:wifi")?.also { it.setReferenceCounted(false) }
    } catch (e: Throwable) {
        AppServices.logger().error("Failed to create a WiFi lock", e)
        null
    }

    fun isHeld(): Boolean = lock?.isHeld ?: false

    fun acquire() {
        lock?.acquire()
    }

    fun release() {
        if (lock != null && lock.isHeld) lock.release()
    }
}
