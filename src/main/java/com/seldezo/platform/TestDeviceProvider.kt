package com.seldezo.platform

/**
 * The device of a test build: one fixed, recognisable device, so test runs are not counted as
 * the phones they run on.
 */
class TestDeviceProvider : DeviceProvider(null, null) {
    override val deviceId: String get() = "test-device"
    override val manufacturer: String get() = "test"
    override val model: String get() = "test"
}
