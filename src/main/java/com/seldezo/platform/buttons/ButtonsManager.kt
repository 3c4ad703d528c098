package com.seldezo.platform.buttons

import com.seldezo.client.core.SettingsProvider
import com.seldezo.platform.AppServices
import com.seldezo.platform.ptt.BluetoothLePttButton
import com.seldezo.platform.ptt.ButtonSource
import com.seldezo.platform.ptt.EmergencyButton
import com.seldezo.platform.ptt.HardwarePttButton
import com.seldezo.platform.ptt.MediaPttButton
import com.seldezo.platform.ptt.ProfiledButton
import com.seldezo.platform.ptt.PttButtonStore
import com.seldezo.pttbuttons.PttButton

/**
 * The app's PTT buttons (the store kept in the settings by [PttButtonStore]) and the point where
 * button presses and releases are handed on: [dispatch] passes each routed button to
 * [handleButton], which the client side implements (ClientPttButtonHandler).
 */
abstract class ButtonsManager(config: SettingsProvider) : PttButtonStore(config) {

    private val stateLock = Any()
    private var lastButton: PttButton? = null
    private var activeButton: PttButton? = null

    // While the add-button screen waits for a key, the store is "enabled" (PttButtonStore's
    // isEnabled: a button is being added) and presses are not acted on.

    /** Saves the changed buttons (PttButtonStore) and tells the screens showing them. */
    override fun onButtonsChanged() {
        super.onButtonsChanged()
        AppServices.getSettingsEvents().notifyChanged("pttButtons")
    }

    /** Acts on a pressed or released button. */
    abstract fun handleButton(buttonData: PttButton)

    /**
     * Hands a routed button on. When the press is not suppressed (ButtonRouter: the button is an
     * emergency key for the current contact), a hardware key goes on as an [EmergencyButton].
     * Returns false while a new button is being detected.
     */
    fun dispatch(button: PttButton, suppressed: Boolean): Boolean {
        if (isEnabled()) {
            return false
        }
        val routed: PttButton = if (!suppressed && button is HardwarePttButton && button !is EmergencyButton) {
            EmergencyButton(button)
        } else {
            button
        }
        synchronized(stateLock) {
            lastButton = button
            // A hardware key is held while pressed; other buttons count as held until the next one.
            activeButton = if (button is HardwarePttButton && !button.isPressed) null else button
        }
        handleButton(routed)
        return true
    }

    /** The button held now, or null. */
    fun getActiveButton(): PttButton? = synchronized(stateLock) { activeButton }

    fun activeButton(): PttButton? = getActiveButton()

    /** The button last handed on, pressed or released. */
    fun getLastButton(): PttButton? = synchronized(stateLock) { lastButton }

    fun setDetecting(value: Boolean) {
        setEnabled(value)
    }

    // findByCode and findButton come from ButtonManager.

    fun findById(id: String?): PttButton? = getButton(id)

    /** A button the user removed stays ignored until it is added again. */
    fun isIgnored(button: PttButton): Boolean = isBlacklisted(button)

    /**
     * Whether button may be used: it must not be blacklisted. A stored button of the same id first
     * gives the incoming one its settings (mode, contacts), which is why callers keep the mode
     * around this call.
     */
    fun isAllowedFor(button: PttButton): Boolean {
        val stored = if (button is HardwarePttButton) findByCode(button.keyCode) else getButton(button.id)
        if (stored != null && stored !== button && stored.javaClass == button.javaClass) {
            stored.copyTo(button)
        }
        return !isBlacklisted(button)
    }

    /** The first media-key button, or null. */
    fun getMediaButton(): MediaPttButton? = getMediaButtons()?.firstOrNull { it is MediaPttButton } as MediaPttButton?

    // ---- the same registry under the channel names the broadcast receivers use

    /** The stored button for a key code, or null. */
    fun findChannel(keyCode: Int): HardwarePttButton? = findHardwareButtonByKey(keyCode)

    fun findChannelById(id: String?): PttButton? = getButton(id)

    /** Adds or updates button, even one the user removed before. */
    fun addChannel(button: PttButton) {
        addButton(button, false)
    }

    fun saveChannel(button: PttButton) {
        addButton(button, false)
    }

    fun removeChannel(button: PttButton) {
        removeButton(button)
    }

    // ---- the same registry as the Bluetooth accessories (AppServices.accessories())

    /** True while a new button is being detected. */
    fun isSuspended(): Boolean = isEnabled()

    /** Re-reads the paired BLE and SPP devices into the store (after a connection change). */
    fun update(reason: Any?) {
        refreshBleButtons()
        refreshSppButtons()
    }

    /** The stored BLE button for a MAC address, or null. */
    fun findLeDevice(address: String?): BluetoothLePttButton? {
        if (address == null) {
            return null
        }
        return getBleButtons().firstOrNull { it.id.equals(address, ignoreCase = true) }
    }

    /** The stored SPP button for a MAC address, or null. */
    fun findSppDevice(address: String?): ProfiledButton? {
        if (address == null) {
            return null
        }
        return getSppButtons().firstOrNull { it.id.equals(address, ignoreCase = true) }
    }

    fun getLeDevices(): List<BluetoothLePttButton> = getBleButtons()

    fun hasScreenButtons(): Boolean = !getButtonsByHandler(ButtonSource.Screen).isNullOrEmpty()

    fun hasOverlayButtons(): Boolean = !getButtonsByHandler(ButtonSource.Overlay).isNullOrEmpty()
}
