package com.seldezo.ui.endshift

import com.seldezo.client.accounts.Account
import com.seldezo.client.accounts.AccountConfig
import com.seldezo.client.accounts.AccountSettings
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.accounts.BooleanAccountSetting
import com.seldezo.platform.DeviceInfo
import org.json.JSONException

/**
 * An implementation of [BooleanAccountSetting] for the "enableSharedDeviceAccounts" setting
 * that also takes the value from the account's settings JSON into account.
 */
class SharedDeviceAccountsSetting
/**
 * Initializes an object for the given [AccountConfig] and [AccountRecord].
 *
 * @param config  [AccountConfig] the config object to bind to
 * @param account [AccountRecord] the [AccountRecord] to bind to
 */
    (config: AccountConfig, account: AccountRecord) :
    BooleanAccountSetting("enableSharedDeviceAccounts", config, account as Account) {

    /**
     * [AccountSettings] copied from the account. Used to check whether or not the setting is valid.
     */
    private val accountFlags: AccountSettings

    /**
     * Whether the device has neither a touchscreen nor a camera.
     */
    private val canShare: Boolean

    // The flags and canShare are captured once here and never recomputed.
    init {
        val flags = AccountSettings()
        flags.copyFrom(account as Account)
        accountFlags = flags
        canShare = !DeviceInfo.hasTouchscreen() && !DeviceInfo.hasCamera()
    }

    override fun applyValue(value: Any?) {
        // do nothing
    }

    /** Nothing is kept on the account (applyValue stores nothing): the local value is the default. */
    override val localValue: Any?
        get() = default

    // Counts as having a value when the account JSON enables it, even if the base setting has
    // none.
    override fun hasValue(): Boolean {
        return super.hasValue() || hasSharedSetting(account)
    }

    /**
     * Gets whether or not shared accounts is enabled. It is enabled when the account is usable
     * and not removed on exit, "canShare" is false, the setting or the account's settings JSON enables it
     * and the copied account settings are valid.
     *
     * @return A [Boolean] value.
     */
    override val serverValue: Any?
        get() {
        // A null isUsable or isRemovedOnExit throws NullPointerException.
        if (!account.isUsable() || account.isRemovedOnExit()) {
            return false
        }
        // Devices with neither a touchscreen nor a camera never get shared accounts.
        if (canShare) {
            return false
        }
        // A non-Boolean base value throws ClassCastException.
        return ((super.serverValue as Boolean) || hasSharedSetting(account)) && accountFlags.isValid()
    }

    override val default: Boolean
        get() {
        return false
    }

    /**
     * Gets whether or not "enableSharedDeviceAccounts" is "true".
     *
     * @param t [AccountRecord] the account to check for values
     * @return
     * `true` if the settings object of `t` has a
     * boolean "enableSharedDeviceAccounts" set to true; `false` otherwise.
     */
    private fun hasSharedSetting(t: AccountRecord): Boolean {
        // A missing "settings" object or a missing or non-boolean value throws JSONException,
        // which counts as false.
        try {
            val json = t.toJson()
            if (json != null) {
                val settings = json.getJSONObject("settings")
                if ((settings != null)
                    && settings.getBoolean("enableSharedDeviceAccounts")
                ) {
                    return true
                }
            }
        } catch (e: JSONException) {
        }
        return false
    }
}
