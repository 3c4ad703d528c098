/*
 * Receives the headset profile proxy requested by BluetoothHeadsetManager.requestHeadsetProfile
 * and either adopts the first connected headset into the manager or closes the proxy. Manager
 * state changes happen under manager.lock. A background lookup that finds no headset schedules a
 * retry through PowerManagerImpl instead of reporting failure.
 */
package com.seldezo.platform

import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import com.seldezo.client.core.Logger

internal class HeadsetServiceListener(
    internal val manager: BluetoothHeadsetManager,
    private val mForceStart: Boolean,
    private val mFromUser: Boolean
) : BluetoothProfile.ServiceListener {
    override fun onServiceConnected(proxy: Int, bp: BluetoothProfile) {
        // Any other profile type is closed and ignored.
        if (bp !is BluetoothHeadset) {
            manager.adapter?.closeProfileProxy(proxy, bp)
            return
        }
        val bth = bp as BluetoothHeadset
        val device = BluetoothHeadsetManager.findConnectedHeadset(bp)
        synchronized(manager.lock) {
            if (device != null) {
                if (manager.headset == null) {
                    var deviceName: String
                    try {
                        deviceName = device.name
                    } catch (ex: Throwable) {
                        deviceName = "unknown"
                    }
                    Logger.logInfo("(AUDIO) Connected to a bluetooth device [" + deviceName + "]")
                    BluetoothHeadsetManager.logDeviceInfo(device)
                    manager.headset = bth
                    manager.device = device
                    // The initial state reflects whether SCO audio is already up on the device.
                    manager.state =
                            if (bth.isAudioConnected(device))
                                BluetoothAudioState.CONNECTED
                            else
                                BluetoothAudioState.DISCONNECTED
                    manager.deviceName = deviceName
                    manager.cancelRetry()
                    manager.notifyConnected(true)
                    manager.requestA2dpProfile()
                }
            } else {
                // Only a background lookup with no retry pending schedules one: RETRY_TIMEOUT is
                // 15000 ms, and RETRY_TIMEOUT / 15 (1000) is the second argument. This path
                // returns before connecting is cleared.
                if (!mForceStart && !mFromUser && manager.retryTaskId == 0L) {
                    manager.adapter?.closeProfileProxy(proxy, bp)
                    manager.retryTaskId =
                            PowerManagerImpl.getInstance().schedule(
                                RETRY_TIMEOUT,
                                RETRY_TIMEOUT / 15,
                                SessionTimeoutListener(this),
                                "retry bt connect"
                            )
                    return
                }
                manager.adapter?.closeProfileProxy(proxy, bp)
                // Reaching here means the lookup was forced or user-started, or a retry is
                // pending; failure is reported if forced or if no retry is pending.
                if (manager.retryTaskId == 0L || mForceStart) {
                    ServiceLocator.getFileStore().log("(AUDIO) Couldn't find a headset device")
                    manager.notifyConnected(false)
                }
            }
            manager.connecting = false
        }
    }

    override fun onServiceDisconnected(proxy: Int) {
        synchronized(manager.lock) {
            // Losing the service in the middle of a lookup ends that lookup and reports the
            // headset as unavailable.
            if (manager.connecting) {
                manager.connecting = false
                manager.notifyConnected(false)
            }
        }
    }

    companion object {
        val RETRY_TIMEOUT = 15000L
    }
}
