package com.seldezo.client.accounts

class HistoryVoiceSizeSetting(config: AccountConfig, private val account: AccountSettings) : AccountSetting("historyVoiceSize", config, account) {
    override fun getLocalValue() : Any? {
        return account.historyVoiceSize
    }

    override fun applyValue(value: Any?) {
        // A value that is not a Number throws ClassCastException, and a fractional value is
        // truncated toward zero.
        account.historyVoiceSize = (value as Number).toInt()
    }

    /**
     * This setting supplies a fixed default of 256, while the text message size setting declares
     * no default of its own.
     */
    override fun getDefault(): Int {
        return 256
    }

    override fun getAccount() : Account3 {
        return account
    }
}
