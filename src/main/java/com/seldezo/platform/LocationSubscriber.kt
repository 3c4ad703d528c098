package com.seldezo.platform

import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient

/**
 * One location request of [LocationTracker]: GPS or network, primary or backup. It receives fixes
 * from the platform location manager or from play services' fused API and hands them to the
 * tracker until cancelled. A play-services connection that fails or is suspended moves tracking
 * to the location manager.
 */
internal class LocationSubscriber(
    private val tracker: LocationTracker,
    private val gps: Boolean,
    private val backup: Boolean,
    private val fastForward: Boolean,
) : android.location.LocationListener,
    com.google.android.gms.location.LocationListener,
    GoogleApiClient.ConnectionCallbacks,
    GoogleApiClient.OnConnectionFailedListener {

    @Volatile
    private var cancelled = false

    @Volatile
    private var fused = false

    @Volatile
    private var started = false

    fun isGps(): Boolean = gps

    fun isBackup(): Boolean = backup

    /** The location manager's provider for this request. */
    fun getProvider(): String = if (gps) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER

    /** The location manager accepted the request. */
    fun markStarted() {
        started = true
    }

    fun isFused(): Boolean = fused

    fun setFused(value: Boolean) {
        fused = value
    }

    /** Without a forced quick fix, the fused API is asked for balanced power use. */
    fun isPowerSaving(): Boolean = !fastForward

    /** Stops passing fixes on; the tracker removes the request itself. */
    fun cancel() {
        cancelled = true
    }

    override fun onLocationChanged(location: Location) {
        if (!cancelled) {
            tracker.onLocationUpdate(location)
        }
    }

    override fun onConnected(connectionHint: Bundle?) {
        if (!cancelled && !tracker.startFusedUpdates(this)) {
            tracker.suspendTracking()
        }
    }

    override fun onConnectionSuspended(cause: Int) {
        if (!cancelled) {
            tracker.suspendTracking()
        }
    }

    override fun onConnectionFailed(result: ConnectionResult) {
        if (!cancelled) {
            tracker.suspendTracking()
        }
    }
}
