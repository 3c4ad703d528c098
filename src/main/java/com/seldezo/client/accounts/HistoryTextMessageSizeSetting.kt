/*
 * Binds the historyTextMessageSize setting to the AccountSettings getter and setter.
 */
package com.seldezo.client.accounts

class HistoryTextMessageSizeSetting(config:AccountConfig, private val accountSettings: AccountSettings): IntegerAccountSetting("historyTextMessageSize", config, accountSettings) {
    override val localValue: Any?
        get() = accountSettings.getHistoryTextMessageSize()

    override fun applyValue(value: Any?) {
        // Accepts any Number and truncates it with toInt; a null or non-numeric value makes the
        // cast throw.
        accountSettings.setHistoryTextMessageSize((value as Number).toInt())
    }

    public override val account: Account
        get() = accountSettings

}
