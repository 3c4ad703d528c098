package com.seldezo.core

/** This device as the client names it to the server (manufacturer and model). */
class DeviceInfo {
    val description: String
        get() = com.seldezo.platform.DeviceInfo.getDeviceDescription()
}
