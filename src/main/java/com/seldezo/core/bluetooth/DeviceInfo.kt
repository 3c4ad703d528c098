package com.seldezo.core.bluetooth

/** A Bluetooth device as a scan or the paired list reports it. */
data class DeviceInfo(val name: String?, val address: String?)
