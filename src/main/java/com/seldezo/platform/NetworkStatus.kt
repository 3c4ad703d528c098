package com.seldezo.platform

import android.content.Context
import android.net.ConnectivityManager

/**
 * The device's active network as last read by [update]: whether it is connected, its type
 * (ConnectivityManager.TYPE_*, -1 for none) and its name (the extra info, e.g. the APN or SSID,
 * else the type name).
 */
class NetworkStatus private constructor() {

    @Volatile
    private var connected = false

    @Volatile
    private var type = -1

    @Volatile
    private var name: String? = null

    /** Reads the active network again. */
    @Suppress("DEPRECATION")
    fun update() {
        val cm = AppServices.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        val info = try {
            cm?.activeNetworkInfo
        } catch (e: SecurityException) {
            null
        }
        if (info == null) {
            connected = false
            type = -1
            name = null
            return
        }
        connected = info.isConnected
        type = info.type
        name = info.extraInfo?.takeIf { it.isNotEmpty() } ?: info.typeName
    }

    fun isConnected(): Boolean = connected

    fun isWifi(): Boolean = type == ConnectivityManager.TYPE_WIFI

    fun getType(): Int = type

    fun getName(): String? = name

    /** The active network read now, for reports: its name (e.g. "WIFI" or the APN), or "none". */
    fun getConnectionName(): String {
        update()
        return if (connected) name ?: "unknown" else "none"
    }

    companion object {
        private val instance = NetworkStatus()

        @JvmStatic
        fun getInstance(): NetworkStatus = instance
    }
}
