package com.seldezo.client.core

import app.contacts.ContactList
import com.seldezo.client.accounts.Account3
import com.seldezo.platform.ptt.BluetoothLePttButton
import com.seldezo.platform.ptt.HardwarePttButton
import com.seldezo.platform.ptt.MediaPttButton
import com.seldezo.platform.ptt.ProfiledButton
import com.seldezo.platform.ptt.ScreenPttButton
import com.seldezo.platform.ptt.SettingPttButton
import com.seldezo.platform.ptt.VoxPttButton

import org.json.JSONObject

/**
 * Owns the set of PTT buttons: lookups by id or uid, enable and pressed state, and persistence
 * through save and isDirty.
 */
interface ButtonManager {

    fun getMediaButton(id: Int): MediaPttButton

    fun getBleButton(id: String): BluetoothLePttButton

    fun reload()

    fun attach(account: Account3, contacts: ContactList)

    /**
     * ver is passed alongside json to loadJson.
     */
    fun loadJson(json: JSONObject, ver: Int)

    fun setEnabled(enabled: Boolean)

    fun contains(button: Button2): Boolean

    /**
     * bypassSettings is passed by the caller; the one-argument overload omits it.
     */
    fun addButton(button: Button2, bypassSettings: Boolean): Boolean

    fun getProfiledButton(id: String): ProfiledButton

    fun getHardwareButton(id: Int): HardwarePttButton

    fun getButtons(): List<Button2>

    fun removeButton(button: Button2)

    fun findButton(uid: String): Button2

    fun addButton(button: Button2)

    fun hasButtons(): Boolean

    fun getEnabledButtons(): List<Button2>

    fun canRemove(button: Button2): Boolean

    fun getPressedButtons(): List<Button2>

    fun save()

    fun getSortedButtons(): List<Button2>

    fun getSettingButton(): SettingPttButton

    fun isAnyPressed(): Boolean

    fun getProfiledButtons(): List<Button2>

    fun isDirty(): Boolean

    fun clear()

    fun getScreenButtons(): List<Button2>

    fun getVoxButton(): VoxPttButton

    fun getBluetoothButtons(): List<Button2>

    fun isVoxEnabled(): Boolean

    fun getScreenButton(): ScreenPttButton
}
