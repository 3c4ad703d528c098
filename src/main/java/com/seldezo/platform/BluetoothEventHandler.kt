/*
 * Relays diagnostic events from the owning AudioRouter's Bluetooth layer to the router's
 * listeners, casting each one to StatusLogger. logEvent passes a code along and, when flagged,
 * schedules a delayed refresh of the speaker default. logData decodes bytes from a PTT button and
 * turns them into press or release notifications. Both methods iterate while holding the owner's
 * listener-list lock.
 */
package com.seldezo.platform

import app.collections.StringUtils
import app.util.BufferPool
import com.seldezo.platform.ptt.ApttButton
import com.seldezo.platform.ptt.ProfiledButton
import com.seldezo.platform.ptt.StoneMountainButton

internal class BluetoothEventHandler(val owner: AudioRouter) : DiagnosticSink {

    // Logs an event
    override fun logEvent(source: String?, name: String?, code: Int, flag: Boolean) {
        synchronized(owner.listeners) {
            var i = 0
            while (i < owner.listeners.size) {
                var listener = owner.listeners[i] as StatusLogger
                listener.logEvent(name, source, code)

                i++
            }
        }
        if (flag) {
            // Code 0 refreshes with false after 1000 ms, and only if the owner is not ready by
            // then. Code 2 refreshes with true after 2000 ms, and only if the owner is ready.
            // Readiness is checked when the runnable runs, not when it is scheduled. Other codes
            // schedule nothing.
            if (code == 0) {
                AppGlobals.getUiRunner().schedule(Runnable {
                    if (!owner.isReady) {
                        owner.updateSpeakerDefault(owner.speakerDefault, false)
                    }
                }, 1000)
            } else if (code == 2) {
                AppGlobals.getUiRunner().schedule(Runnable {
                    if (owner.isReady) {
                        owner.updateSpeakerDefault(owner.speakerDefault, true)
                    }
                }, 2000)
            }
        }
    }

    // Notifies listeners about ptt buttons connected over Bluetooth
    override fun logData(source: String?, name: String?, bytes: ByteArray?, length: Int) {
        // Data from an empty source is dropped before it is decoded or logged.
        if (MediaUtils.isEmpty(source)) {
            return
        }

        var name = name
        if (MediaUtils.isEmpty(name)) {
            name = AppGlobals.getDeviceInfo().getString("configure_ptt_button_bluetooth")

        }

        var data = StringUtils.decodeUtf8Range(bytes, 0, length)
        AppGlobals.getFileStore().logWarning("Received data: $data")

        // Received data is logged even without a network instance, but listeners are notified only
        // when one exists.
        if (AppGlobals.getNetwork() == null) {
            return
        }

        var button = AppGlobals.getPttButtons().findButton(source)
        // Only a ProfiledButton supplies a parsed counter; any other button, or none found, passes
        // 0.
        var counter = if (button is ProfiledButton) button.parseState(data) else 0

        // Press and release events of known buttons
        synchronized(owner.listeners) {
            // A press matches an exact entry in either press table, or one of three prefixes.
            // Release is tested only when no press matched. StoneMountain release strings may
            // appear anywhere in the data, and null entries are skipped. Data matching neither set
            // notifies no listener.
            if (BufferPool.indexOf(ApttButton.pressCommands, data) >= 0
                    || BufferPool.indexOf(StoneMountainButton.pressCommands, data) >= 0
                    || data.startsWith("ET=102;")
                    || data.startsWith("AT+P")
                    || data.startsWith("#p")) {
                // With no listeners the range 0..-1 is empty, so nothing is called.
                for (i in 0..owner.listeners.size - 1) {
                    var listener = owner.listeners[i] as StatusLogger
                    listener.logEventWithDetails(source, name, true, counter)

                }
            } else if (BufferPool.indexOf(ApttButton.releaseCommands, data) >= 0
                    || StoneMountainButton.releaseCommands.any { it != null && data.contains(it) }
                    || data.startsWith("ET=103;")
                    || data.startsWith("AT+R")
                    || data.startsWith("#r")) {
                for (i in 0..owner.listeners.size - 1) {
                    var listener = owner.listeners[i] as StatusLogger
                    listener.logEventWithDetails(source, name, false, counter)

                }
            }
        }
    }

    // Headset of the owning router
    override fun getLog(): PlatformService? {
        return owner.platformService
    }

    // Error handler
    override fun handleError(e: Throwable): Boolean {
        // Errors count as handled only with a network instance and a full BLE button scan running.
        var instance = AppGlobals.getNetwork()
        if (instance == null) {
            return false
        }

        var bleButtons = AppGlobals.getBleButtonController()
        return bleButtons != null && bleButtons.isFullScanRunning
    }

}
