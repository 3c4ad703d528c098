package com.seldezo.platform.ptt

import app.collections.Counter
import com.seldezo.client.core.ButtonMode
import com.seldezo.client.core.ServiceLocator
import app.util.text.builders.StringBuilders

/**
 * Mode is fixed to hold-to-talk and the source to RennoTia. Neither is a constructor argument.
 */
class RennoTiaButton(id: String, name: String, enabled: Boolean) :
    BluetoothButtonBase(id, name, ButtonMode.HOLD_TO_TALK, ButtonSource.RennoTia, enabled) {
    override fun getDisplayName(): String {
        return name
    }

    override fun isActive(): Boolean {
        return false
    }

    override fun disconnect() {
        val controller = ServiceLocator.getCache()
        controller?.disconnect()
    }

    /**
     * With no controller from ServiceLocator.getCache(), the button counts as disconnected.
     */
    override fun isConnected(): Boolean {
        val controller = ServiceLocator.getCache()
        return controller != null && controller.isActive
    }

    override fun isValid(): Boolean {
        return true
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

    override fun getSignalStrength(): Counter? {
        return null
    }

    companion object {
        fun getKeyName(keyCode: Int): String {
            // For example, key code 5 gives "RennoTia5".
            return StringBuilders.of("RennoTia").append(keyCode.toString()).toString()
        }

        /** The name (and id) of the button for a RennoTia key number, as getKeyName. */
        @JvmStatic
        fun nameOf(keyCode: Int): String = getKeyName(keyCode)
    }
}
