package com.seldezo.platform

import app.collections.Mapper

/**
 * The Bluetooth (SPP) audio accessories the audio router can route to: which are offered and
 * available, which is the default, and the events they report.
 */
interface AudioDeviceController {
    /** Offers each bonded accessory to mapper; those it accepts (returns true for) are connected. */
    fun setListener(list: Mapper)

    fun removeDevice(device: String?)

    fun isDeviceAvailable(device: String?): Boolean

    fun getDevices(suggestedDevices: Boolean): Array<AudioDeviceDescriptor>

    fun setDefaultDevice(device: String?)

    /** Closes the connections to all accessories. */
    fun release()

    fun onDeviceChanged(added: Boolean, device: String?)

    fun setStateCallback(listener: DiagnosticSink)
}
