/*
 * Bluetooth LE button that is available only for key code 2, is pinned, and gives 3 from
 * countEnabled.
 */
package com.seldezo.platform.ptt

import com.seldezo.client.core.ButtonMode

class ToggleButton(id: String, name: String, mode: ButtonMode, enabled: Boolean)
    : BluetoothLePttButton(id, name, mode, enabled) {
    override fun isAvailable(keyCode: Int): Boolean {
        return keyCode == 2
    }

    override fun isPinned(): Boolean {
        return true
    }

    override fun countEnabled(): Int {
        return 3
    }

}
