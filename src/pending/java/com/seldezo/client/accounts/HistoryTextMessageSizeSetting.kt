package com.seldezo.client.accounts

class HistoryTextMessageSizeSetting(config:AccountConfig, private val account: AccountSettings): IntegerAccountSetting("historyTextMessageSize", config, account) {
    override fun getLocalValue() : Any? {
        return account.historyTextMessageSize
    }

    override fun applyValue(value: Any?) {
        // A value that is not a Number throws ClassCastException, and a fractional value is
        // truncated by toInt.
        account.historyTextMessageSize = (value as Number).toInt()
    }

    override fun getAccount() : Account3 {
        return account
    }

}
