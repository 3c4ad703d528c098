/*
 * Exposes AccountSettings' default contact as the defaultChannelName setting. The local value is
 * the stored default contact, or an empty string when there is none.
 */
package com.seldezo.client.accounts

import com.seldezo.client.core.ConfigObserver

class DefaultChannelNameSetting(
    config: AccountConfig,
    private val accountSettings: AccountSettings
) : AccountSetting("defaultChannelName", config, accountSettings) {

    private val defaultValue: String = ""

    public override val account: Account
        get() = accountSettings

    override val default: Any
        get() = defaultValue

    override val localValue: Any
        get() = accountSettings.getDefaultContact() ?: ""

    /**
     * Values that are not Strings, and null, fail on this cast instead of being stored.
     */
    override fun applyValue(value: Any?) {
        accountSettings.setDefaultContact(value as String)
    }

    override fun addObserver(observer: ConfigObserver) {
        super.addObserver(observer)
    }

    override fun removeObserver(observer: ConfigObserver) {
        super.removeObserver(observer)
    }

    override fun register() {
        super.register()
    }
}
