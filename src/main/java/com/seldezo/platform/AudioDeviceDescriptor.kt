package com.seldezo.platform

/** An audio accessory (a Bluetooth SPP device): its name and address; equal by both. */
data class AudioDeviceDescriptor(val name: String?, val address: String?) {
    /** The device's id, its address. */
    fun getDeviceId(): String? = address
}
