package com.seldezo.platform

import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.Message
import app.collections.DownloadQueue
import app.collections.ImmutableFlag
import app.collections.ItemList
import app.collections.LongValue
import app.collections.ProgressListener
import app.util.BufferPool
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.seldezo.client.core.Logger
import com.seldezo.platform.gps.GpsFix
import com.seldezo.platform.permission.PermissionHelper
import com.seldezo.ui.SeldezoBase

/**
 * Shares location fixes among queued requests. Requests, cancellations and fixes are posted as
 * messages to a main looper handler, so the tracker and listener changes they drive happen on the
 * main thread.
 */
open class LocationTracker : DownloadQueue, MessageDispatcher {

    /**
     * This is the next request counter.
     */
    private var requestCounter: Long = 0

    /**
     * This is an internal message handler.
     */
    private var handler: WeakMessageHandler? = null

    /**
     * A flag indicating that an empty location has been sent.
     */
    private var fallbackScheduled: Boolean = false

    /**
     * This is the Google API client.
     */
    private var apiClient: GoogleApiClient? = null

    /**
     * The most recent location.
     */
    private var lastLocation: GpsFix? = null

    /**
     * A flag indicating that location tracking has been suspended.
     */
    private var suspended: Boolean = false

    /**
     * The main active gps tracker.
     */
    internal var gpsTracker: LocationSubscriber? = null

    /**
     * The main active network location tracker.
     */
    internal var networkTracker: LocationSubscriber? = null

    /**
     * The backup gps tracker.
     */
    internal var backgroundGpsTracker: LocationSubscriber? = null

    /**
     * The backup network location tracker.
     */
    internal var backgroundNetworkTracker: LocationSubscriber? = null

    /**
     * This is a list of all requests.
     */
    private var listeners: ItemList = ObjectList()

    /**
     * This gets the internal message queue handler.
     */
    internal fun getHandler(): WeakMessageHandler {
        // Created on first use and bound to the main looper, so handleMessage runs on the UI
        // thread.
        if (handler == null) {
            handler = WeakMessageHandler(this, Looper.getMainLooper())
        }
        return handler!!
    }

    /**
     * Gets the next request counter.
     */
    @Synchronized
    private fun nextRequestId(): Long {
        // Ids start at 1, leaving 0 to mean that submitWithOptions queued nothing.
        requestCounter++
        return requestCounter
    }

    // Refreshes all trackers after a delay
    override fun close() {
        var target = getHandler()
        target.removeMessages(4)
        // Each call drops a pending refresh and restarts the one second delay, so a burst of calls
        // yields a single refresh.
        target.sendMessageDelayed(target.obtainMessage(4), 1000)
    }

    // Places a request in the queue
    override fun submit(o: ProgressListener?): Long {
        return submitWithOptions(o, null)
    }

    // Places a request in the queue
    override fun submitWithOptions(o: ProgressListener?, p: ImmutableFlag?): Long {
        // A null listener is not queued and yields 0.
        var result: Long = 0
        if (o != null) {
            result = nextRequestId()
            // The receiver getHandler() runs before the argument, so handler is already set when
            // it is read.
            getHandler().sendMessage(handler!!.obtainMessage(1, TimedOwnerRef(result, o, p)))
        }
        return result
    }

    // Cancels a request
    @Synchronized
    override fun release(value: Long) {
        // The id travels boxed as a LongValue and is matched against queued requests on the
        // handler thread.
        getHandler().sendMessage(handler!!.obtainMessage(2, LongValue(value)))
    }

    /**
     * Schedules a status 1 notification for when no location is known yet.
     */
    internal fun scheduleStatusCheck() {
        var target = getHandler()
        target.removeMessages(5)
        // Status 1 goes out about 1 ms later and only if no fix has arrived by then; a pending
        // check is replaced.
        target.sendMessageDelayed(target.obtainMessage(5, 1, 0), 1)
    }

    /**
     * Queues a new location fix.
     */
    internal fun onLocationUpdate(location: Location?) {
        if (location != null) {
            // Null fixes are dropped before queueing.
            getHandler().sendMessage(handler!!.obtainMessage(3, location))
        }
    }

    /**
     * Queues the suspension of fused location tracking.
     */
    internal fun suspendTracking() {
        var target = getHandler()
        // A pending suspension is replaced; message 6 also refreshes trackers so fused ones are
        // moved to the location manager.
        target.removeMessages(6)
        target.sendMessage(target.obtainMessage(6))
    }

    /**
     * Drops the specified subscriber from the active trackers.
     */
    internal fun removeSubscriber(subscriber: LocationSubscriber) {
        // Matched by identity; a subscriber that is none of the four trackers is left untouched
        // and not cancelled.
        if (gpsTracker === subscriber) {
            subscriber.cancel()
            gpsTracker = null
        } else if (backgroundGpsTracker === subscriber) {
            subscriber.cancel()
            backgroundGpsTracker = null
        } else if (networkTracker === subscriber) {
            subscriber.cancel()
            networkTracker = null
        } else if (backgroundNetworkTracker === subscriber) {
            subscriber.cancel()
            backgroundNetworkTracker = null
        }
    }

    /**
     * Starts updates for the specific subscriber.
     *
     * @param value
     * The subscriber.
     *
     * @return True if the subscriber was successfully used.
     */
    private fun startUpdates(value: LocationSubscriber?): Boolean {
        if (value == null) {
            return false
        }

        // Nothing in this class clears suspended, so once it is set every later tracker uses the
        // location manager.
        var success = false

        // Play services are used unless tracking is suspended or the subscriber is a backup one
        if (!suspended && !value.isBackup()) {
            try {
                // Set up client
                if (apiClient == null) {
                    // The client is built once, for the first primary subscriber; its connection
                    // callbacks stay bound to that subscriber.
                    var builder = GoogleApiClient.Builder(SeldezoBase.getInstance())
                    apiClient = builder
                        .addApi(LocationServices.API)
                        .addConnectionCallbacks(value)
                        .addOnConnectionFailedListener(value)
                        .build()
                }

                if (apiClient!!.isConnected()) {
                    // Already connected
                    success = startFusedUpdates(value)
                } else {
                    // Not connected yet
                    AppGlobals.getFileStore().logWarning("(GEO) Connecting FusedLocationApi")
                    value.setFused(true)
                    apiClient!!.connect()
                    // Treated as started while the connection is pending, so the location manager
                    // is not also used.
                    success = true
                }
            } catch (t: Throwable) {
                AppGlobals.getFileStore().logError("(GEO) Failed to set up play service tracking", t)
            }
        }

        // Falls back to the platform location manager when play services were skipped, failed or
        // threw.
        if (!success) {
            var locationManager = getLocationManager()
            if (locationManager != null) {
                var gps = value.isGps()
                var backup = value.isBackup()
                // Backup trackers ask for updates at most every 30 s and 1000 m; primary ones
                // every 1 s and 3 m.
                try {
                    // Backup subscribers poll less often
                    locationManager.requestLocationUpdates(value.getProvider(), if (backup) 30000L else 1000L, if (backup) 1000f else 3f, value)

                    value.markStarted()
                    Logger.logInfo("(GEO) " + "Default location manager is " + (if (backup) "monitoring in " else "starting in ") + (if (gps) "gps mode" else "network mode"));
                    success = true
                } catch (t: Throwable) {
                    Logger.logError("(GEO) Failed to request " + (if (backup) "backup " else "live ") + if (gps) "gps updates" else "network updates", t);
                    success = false
                }
            }
        }

        // Without fine location permission one empty fix is sent, so listeners get an answer even
        // if no real fix comes; the flag resets when the last listener leaves.
        if (!fallbackScheduled && !PermissionHelper.hasFineLocation()) {
            // Immediately send an empty location if we can't request gps
            notifyLocation(GpsFix.createEmpty())
            fallbackScheduled = true
        }

        return success
    }

    /**
     * Starts updates that use play service APIs.
     *
     * @param value
     * The subscriber object.
     *
     * @return True if the request successfully started.
     */
    internal fun startFusedUpdates(value: LocationSubscriber): Boolean {
        try {
            AppGlobals.getFileStore().logWarning("(GEO) Starting FusedLocationApi updates")
            var api = LocationServices.FusedLocationApi
            var client = apiClient
            var powerSaving = value.isPowerSaving()
            var request = LocationRequest()
            // Power saving asks for a fix every 10 s, accepting them no faster than every 5 s;
            // otherwise every 1 s, down to 100 ms.
            if (powerSaving) {
                // Balanced power accuracy
                request.setInterval(10000)
                request.setFastestInterval(5000)
                request.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY)
            } else {
                // High accuracy
                request.setInterval(1000)
                request.setFastestInterval(100)
                request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            }

            // Start tracker
            api.requestLocationUpdates(client, request, value)
            // Marked fused only after the request is accepted, so stopUpdates removes it through
            // the fused API.
            value.setFused(true)
            return true
        } catch (t: Throwable) {
            AppGlobals.getFileStore().logError("(GEO) Failed to start FusedLocationApi", t)
        }

        return false
    }

    // Most recent location fix
    override fun getSession(): GpsFix? = lastLocation

    // Handles messages
    override fun handleMessage(message: Message) {
        when (message.what) {
            1 -> {
                var r = message.obj as TimedOwnerRef
                // When addSorted reports no insertion, trackers are not updated and nothing is
                // delivered.
                if (BufferPool.addSorted(TimedOwnerRef.getComparator(), listeners, r)) {
                    // The request's flag holder can set fast forward on trackers created by this
                    // update.
                    var status = updateTrackers(r.getCallback())
                    var loc = lastLocation
                    // A cached fix is delivered right away only when the tracker update reported
                    // no error.
                    if (loc != null && status == 0) {
                        // If we already have a location, deliver immediately
                        r.getOwner()!!.notifyFix(loc)
                    }
                }
            }

            2 -> {
                // Trackers are refreshed only when a request was really removed; after the last
                // one they all stop.
                var r = BufferPool.removeSorted(TimedOwnerRef.getComparator(), listeners, message.obj) as TimedOwnerRef?
                if (r != null) {
                    refreshRequests()
                }
            }

            3 -> {
                var loc = message.obj as Location?
                if (loc != null) {
                    // Every fix from any tracker replaces the cached one and goes to all
                    // listeners.
                    lastLocation = GpsFix(loc)
                    notifyLocation(lastLocation!!)
                }
            }

            4 -> {
                refreshRequests()
            }

            5 -> {
                if (lastLocation == null) {
                    // arg1 carries the status; scheduleStatusCheck sends 1.
                    notifyStatus(message.arg1)
                }
            }

            6 -> {
                suspended = true
                refreshRequests()
            }
        }
    }

    /**
     * Refreshes location trackers to reflect the current set of listeners.
     *
     * @return A status (success or error).
     */
    private fun refreshRequests(): Int {
        return updateTrackers(null)
    }

    /**
     * Updates active location trackers.
     *
     * @param forceUpdate
     * Set if the fast forward flag is set.
     *
     * @return A status (success or error).
     */
    private fun updateTrackers(forceUpdate: ImmutableFlag?): Int {
        var startGps = false
        var startNetwork = false
        var startFallbackGps = false
        var startFallbackNetwork = false
        var error = 0
        var locationManager = getLocationManager()
        var fastForward = forceUpdate != null && forceUpdate.getFlag()
        // With no listeners every start flag stays false, so all trackers below stop and the
        // cached fix is forgotten.
        if (listeners!!.size > 0) {

            // Check which providers are enabled
            var hasGps = false
            try {
                // A missing location manager or a failed query counts as the provider being
                // disabled.
                hasGps = locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
            } catch (t: Throwable) {
                // Ignore
            }

            var hasNetwork = false
            try {
                hasNetwork = locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
            } catch (t: Throwable) {
                // Ignore
            }

            // GPS on uses only the gps tracker; network only uses the network tracker plus a
            // backup gps tracker; both off reports status 2 and starts only the backups.
            if (!hasGps && !hasNetwork) {
                // System location is off for all providers
                error = 2
                startFallbackGps = true
                startFallbackNetwork = true
            } else if (!hasGps) {
                startNetwork = true
                startFallbackGps = true
            } else {
                startGps = true
            }
        } else {
            lastLocation = null
            fallbackScheduled = false
        }

        // Update gps tracker
        if (gpsTracker != null && gpsTracker!!.isFused() && suspended) {
            // Remove play services tracker while suspended
            gpsTracker?.cancel()
            // Dropping the fused tracker while suspended lets the check below recreate it on the
            // location manager.
            stopUpdates(gpsTracker)
            gpsTracker = null
        }

        // Acts only when wanted and current state differ: start when wanted and absent, stop when
        // present and unwanted.
        if (startGps == (gpsTracker == null)) {
            if (startGps) {
                gpsTracker = LocationSubscriber(this, true, false, fastForward)
                if (!startUpdates(gpsTracker)) {
                    gpsTracker?.cancel()
                    gpsTracker = null
                    // A primary tracker that cannot start reports status 1; backups that fail are
                    // dropped without a status.
                    error = 1
                }
            } else {
                gpsTracker?.cancel()
                stopUpdates(gpsTracker)
                gpsTracker = null
            }
        }
        // Update network tracker
        if (networkTracker != null && networkTracker!!.isFused() && suspended) {
            // Remove play services tracker while suspended
            networkTracker?.cancel()
            stopUpdates(networkTracker)
            networkTracker = null
        }
        if (startNetwork == (networkTracker == null)) {
            if (startNetwork) {
                networkTracker = LocationSubscriber(this, false, false, fastForward)
                if (!startUpdates(networkTracker)) {
                    networkTracker?.cancel()
                    networkTracker = null
                    error = 1
                }
            } else {
                networkTracker?.cancel()
                stopUpdates(networkTracker)
                networkTracker = null
            }
        }

        // Update backup gps tracker
        if (startFallbackGps == (backgroundGpsTracker == null)) {
            if (startFallbackGps) {
                backgroundGpsTracker = LocationSubscriber(this, true, true, fastForward)
                if (!startUpdates(backgroundGpsTracker)) {
                    backgroundGpsTracker?.cancel()
                    backgroundGpsTracker = null
                }
            } else {
                backgroundGpsTracker?.cancel()
                stopUpdates(backgroundGpsTracker)
                backgroundGpsTracker = null
            }
        }
        // Update backup network tracker
        if (startFallbackNetwork == (backgroundNetworkTracker == null)) {
            if (startFallbackNetwork) {
                backgroundNetworkTracker = LocationSubscriber(this, false, true, fastForward)
                if (!startUpdates(backgroundNetworkTracker)) {
                    backgroundNetworkTracker?.cancel()
                    backgroundNetworkTracker = null
                }
            } else {
                backgroundNetworkTracker?.cancel()
                stopUpdates(backgroundNetworkTracker)
                backgroundNetworkTracker = null
            }
        }

        // Report errors
        if (error != 0) {
            // Status 0 means success and is never broadcast.
            notifyStatus(error)
        }
        return error
    }

    /**
     * Notifies all subscribers of the specific status error.
     *
     * @param status
     * A status error code.
     */
    private fun notifyStatus(status: Int) {
        var i = 0
        while (i < listeners!!.size) {
            // Requests whose owner is null are skipped.
            var listener = (listeners.get(i) as TimedOwnerRef).getOwner()
            listener?.notifyError(status)
            i++
        }
    }

    /**
     * Notifies all subscribers that a new location fix has been detected.
     *
     * @param loc
     * The location fix.
     */
    private fun notifyLocation(loc: GpsFix) {
        var i = 0
        while (i < listeners!!.size) {
            var listener = (listeners.get(i) as TimedOwnerRef).getOwner()
            listener?.notifyFix(loc)
            i++
        }
    }

    /**
     * Unregisters the specified location listener.
     *
     * @param value
     * The listener to remove.
     */
    private fun stopUpdates(value: LocationSubscriber?) {
        if (value == null) {
            return
        }
        // Removal goes through the same API the subscriber was registered with.
        if (value.isFused()) {
            try {
                AppGlobals.getFileStore().logWarning("(GEO) Stopping FusedLocationApi updates")
                LocationServices.FusedLocationApi.removeLocationUpdates(apiClient, value)
            } catch (t: Throwable) {
                AppGlobals.getFileStore().logError("(GEO) Failed to cancel play service location updates", t)
            }

        } else {
            val locationManager: LocationManager? = getLocationManager()
            try {
                locationManager!!.removeUpdates(value)
            } catch (t: Throwable) {
                // Ignore
            }
        }
    }

    companion object LocationDefaultsCompanion {
        /**
         * The current service instance.
         */
        private val instance = LocationTracker()

        @JvmStatic
        fun getInstance(): LocationTracker {
            return instance
        }

        @JvmStatic
        fun getLocationManager(): LocationManager? {
            // Yields null when the system returns no location service.
            return SeldezoBase.getInstance().getSystemService("location") as LocationManager?
        }
    }

}
