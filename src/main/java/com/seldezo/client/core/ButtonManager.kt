package com.seldezo.client.core

import com.seldezo.platform.ptt.BluetoothLePttButton
import com.seldezo.platform.ptt.HardwarePttButton
import com.seldezo.platform.ptt.MediaPttButton
import com.seldezo.platform.ptt.ProfiledButton
import com.seldezo.platform.ptt.ScreenPttButton
import com.seldezo.platform.ptt.SettingPttButton
import com.seldezo.platform.ptt.VoxPttButton

import org.json.JSONObject

/**
 * Owns the set of PTT buttons: the registry (ButtonRegistry: add, remove, look up, blacklist,
 * enable) and the typed lookups the button store (PttButtonStore) answers. The defaults at the end
 * are the names the input code, the BLE manager and the RennoTia manager call them by.
 */
interface ButtonManager {
    // ---- registry (ButtonRegistry)

    fun getButtons(): List<PttButton>

    /** The button with this id, or null. */
    fun getButton(id: String?): PttButton?

    fun removeButton(button: PttButton?)

    /** Adds or replaces button; with checkBlacklist a button the user removed is not added. */
    fun addButton(button: PttButton, checkBlacklist: Boolean): Boolean

    fun isEnabled(): Boolean

    fun setEnabled(enabled: Boolean)

    fun isBlacklisted(button: PttButton): Boolean

    /** Adds the button without the blacklist check; true when it was new. */
    fun addUnchecked(button: PttButton): Boolean

    /** A button is pinned (kept as the one in use). */
    fun hasPinnedButton(): Boolean

    /** Stores the changed button and tells the listeners. */
    fun saveButton(button: PttButton)

    /** Any button is registered, enabled or not. */
    fun hasAnyButton(): Boolean

    /** Drops stored values of buttons the account's contacts no longer have (active account only). */
    fun refreshForAccount(account: com.seldezo.client.accounts.AccountRecord, contacts: app.contacts.ContactList)

    /** Saves the buttons and tells whoever shows them. */
    fun onButtonsChanged()

    // ---- typed lookups (PttButtonStore, ButtonsManager)

    fun contains(button: PttButton): Boolean

    fun hasButtons(): Boolean

    fun getBluetoothButtons(): List<PttButton>

    fun getBluetoothLeButtons(): List<PttButton?>?

    fun getBluetoothSppButtons(): List<PttButton?>?

    fun getHardwareButtons(): List<PttButton?>?

    fun getPlantronicsButtons(): List<PttButton?>?

    fun getMediaButtons(): List<PttButton?>?

    fun getRennoTiaButtons(): List<PttButton?>?

    fun findHardwareButtonByKey(keyCode: Int): HardwarePttButton?

    fun findMediaButtonByKey(keyCode: Int): MediaPttButton?

    fun findBluetoothLeButton(id: String): BluetoothLePttButton?

    fun findBluetoothSppButton(id: String): ProfiledButton?

    fun getScreenButton(): ScreenPttButton

    fun getHeadsetButton(): SettingPttButton?

    fun isHeadsetInUse(): Boolean

    fun getVoxButton(): VoxPttButton

    /** Applies the server's button settings ("pttKey" ...); keyCode is the key in use. */
    fun applyServerConfig(json: JSONObject, keyCode: Int)

    /** Adds the paired BLE devices as buttons. */
    fun refreshBleButtons()

    /** Adds the paired SPP devices as buttons. */
    fun refreshSppButtons()

    // ---- the same under the names callers use

    /** Re-reads the paired Bluetooth buttons (after the known BLE device list loaded). */
    fun refresh() {
        refreshBleButtons()
        refreshSppButtons()
    }

    /** True while a hardware PTT key is held. */
    fun isAnyPressed(): Boolean = getButtons().any { it is HardwarePttButton && it.isPressed }

    /** True while a PTT key is held (the audio then stays acquired). */
    fun isActive(): Boolean = isAnyPressed()

    fun findByCode(keyCode: Int): HardwarePttButton? = findHardwareButtonByKey(keyCode)

    fun findMedia(keyCode: Int): MediaPttButton? = findMediaButtonByKey(keyCode)

    fun getKeyButton(keyCode: Int): HardwarePttButton? = findHardwareButtonByKey(keyCode)

    fun getMediaButton(keyCode: Int): MediaPttButton? = findMediaButtonByKey(keyCode)

    fun getHeadsetHookButton(): SettingPttButton? = getHeadsetButton()

    fun findButton(id: String?): PttButton? = getButton(id)

    /** The RennoTia headset's buttons. */
    fun listButtons(): List<PttButton?>? = getRennoTiaButtons()

    fun notifyChanged() = onButtonsChanged()
}
