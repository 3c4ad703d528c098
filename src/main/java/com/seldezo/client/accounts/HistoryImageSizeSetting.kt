/*
 * Maps historyImageSize onto the AccountSettings getter and setter. A written value must be a
 * Number and is truncated by toInt, so 12.9 is stored as 12.
 */
package com.seldezo.client.accounts

class HistoryImageSizeSetting(
        config: AccountConfig,
        private val accountSettings: AccountSettings
    ) : IntegerAccountSetting("historyImageSize", config, accountSettings) {

        public override val account: Account
            get() = accountSettings

        override val localValue: Any
            get() = accountSettings.getHistoryImageSize()

        override fun applyValue(value: Any?) {
            accountSettings.setHistoryImageSize((value as Number).toInt())
        }
    }
