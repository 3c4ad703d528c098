package com.seldezo.ui

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import app.language.ConnectivityCallbacks
import com.seldezo.platform.AppServices

/**
 * Follows the device's internet connectivity for the application: callbacks hear onDisconnected
 * when the last network with internet is lost and onConnected when one comes back.
 */
class LanguageEventsAdapter(private val callbacks: ConnectivityCallbacks) : ConnectivityManager.NetworkCallback() {
    private val networks = HashSet<Network>()
    private var connected: Boolean? = null

    init {
        val manager = AppServices.appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        if (manager != null) {
            val request = NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build()
            try {
                manager.registerNetworkCallback(request, this)
            } catch (e: RuntimeException) {
                AppServices.logger().logError("Failed to follow connectivity", e)
            }
        }
    }

    override fun onAvailable(network: Network) {
        val changed = synchronized(networks) { networks.add(network); update() }
        if (changed) callbacks.onConnected()
    }

    override fun onLost(network: Network) {
        val changed = synchronized(networks) { networks.remove(network); update() }
        if (changed) callbacks.onDisconnected()
    }

    /** True when the connected state changed. */
    private fun update(): Boolean {
        val now = networks.isNotEmpty()
        if (connected == now) return false
        val first = connected == null
        connected = now
        return !first || !now
    }
}
