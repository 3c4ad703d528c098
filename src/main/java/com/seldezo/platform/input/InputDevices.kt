package com.seldezo.platform.input

import android.view.InputDevice

/**
 * The device's input devices that can send keys (built-in keys, headsets, Bluetooth and USB
 * keyboards or PTT buttons), which may carry PTT keys.
 */
object InputDevices {

    /** The key-sending devices now attached. */
    @JvmStatic
    fun keyDevices(): List<InputDevice> = InputDevice.getDeviceIds().toList()
        .mapNotNull { InputDevice.getDevice(it) }
        .filter { it.sources and InputDevice.SOURCE_KEYBOARD == InputDevice.SOURCE_KEYBOARD }

    /** The attached external key devices (not built into the phone). */
    @JvmStatic
    fun externalKeyDevices(): List<InputDevice> = keyDevices().filter { !it.isVirtual && it.isExternal }

    /** True if an attached key device has keyCode. */
    @JvmStatic
    fun hasKey(keyCode: Int): Boolean = keyDevices().any { it.hasKeys(keyCode)[0] }

    @JvmStatic
    fun describe(device: InputDevice): String = "${device.name} (id ${device.id}, vendor ${device.vendorId}, product ${device.productId})"
}
