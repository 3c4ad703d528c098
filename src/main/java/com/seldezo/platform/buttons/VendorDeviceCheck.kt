package com.seldezo.platform.buttons

import com.seldezo.platform.ptt.S700Device

/**
 * The device whose PTT and SOS broadcasts use the app's own key codes 5000 (PTT) and 5001 (SOS):
 * the S700 (see EmergencyButton, which takes 5001 as its SOS key).
 */
object VendorDeviceCheck {
    @JvmStatic
    fun isVendorDevice(): Boolean = S700Device.isS700()
}
