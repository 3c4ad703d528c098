/*
 * Binds the historyVoiceSize setting to the AccountSettings getter and setter, with 256 as its
 * default.
 */
package com.seldezo.client.accounts

class HistoryVoiceSizeSetting(config: AccountConfig, private val accountSettings: AccountSettings) : AccountSetting("historyVoiceSize", config, accountSettings) {
    override val localValue: Any?
        get() = accountSettings.getHistoryVoiceSize()

    override fun applyValue(value: Any?) {
        // Any Number is truncated with toInt; a null or non-numeric value fails the cast.
        accountSettings.setHistoryVoiceSize((value as Number).toInt())
    }

    override val default: Int
        get() = 256

    public override val account: Account
        get() = accountSettings
}
