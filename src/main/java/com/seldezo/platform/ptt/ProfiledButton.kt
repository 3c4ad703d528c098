/*
 * Bluetooth serial button with source BluetoothSPP whose per-device behaviour comes from
 * overriding parseState and mapState, which both return 0 here. create picks the class from the
 * device name: names starting with APTT get ApttButton, the exact Stone Mountain name gets
 * StoneMountainButton, and any other name gets this class. Connection state comes from the roster
 * in ServiceLocator, checked with containsTag on the button id.
 */
package com.seldezo.platform.ptt

import app.collections.Counter
import com.seldezo.client.core.ButtonMode
import com.seldezo.client.core.ServiceLocator

open class ProfiledButton(id: String, name: String, mode: ButtonMode, enabled: Boolean)
    : BluetoothButtonBase(id, name, mode, ButtonSource.BluetoothSPP, enabled), com.seldezo.platform.buttons.BluetoothChannel {
    /** The serial link to the device in the SPP button service. */
    override fun getConnection(): com.seldezo.pttbuttons.BluetoothButtonConnection =
        com.seldezo.pttbuttons.BluetoothButtonConnection(getId(), com.seldezo.platform.AppServices.getButtonService())

    /** The contact slot a device key code (as parseState numbers them) talks to. */
    fun getButtonIndex(code: Int): Int = mapState(code)

    override fun getDisplayName(): String {
        return name
    }

    override fun isActive(): Boolean {
        return false
    }

    override fun disconnect() {
        val controller = ServiceLocator.getRoster()
        // With no roster, disconnect does nothing.
        controller?.setTitle(getId())
    }

    override fun isConnected(): Boolean {
        val controller = ServiceLocator.getRoster()
        // A missing roster counts as not connected.
        return controller != null && controller.containsTag(getId())
    }

    override fun getSignalStrength(): Counter? {
        return null
    }

    open fun parseState(s: String?): Int {
        return 0
    }

    open fun mapState(state: Int): Int {
        return 0
    }

    override fun isEnabled(): Boolean {
        return true
    }

    override fun usesNameAsId(): Boolean {
        return false
    }

    override fun isReadOnly(): Boolean {
        return true
    }

    companion object {
        fun create(id: String, name: String, mode: ButtonMode, enabled: Boolean): ProfiledButton {
            // Prefix test: "APTT-100" gives ApttButton, while the Stone Mountain name must match
            // exactly, case included.
            if (name.startsWith("APTT")) {
                return ApttButton(id, name, mode, enabled)
            }
            if (name == "Stone Mountain BluSkye PTT") {
                return StoneMountainButton(id, name, mode, enabled)
            }
            return ProfiledButton(id, name, mode, enabled)
        }
    }

}
