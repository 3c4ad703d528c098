/*
 * Local value is always the config default, and applyValue only casts to Boolean. A differing
 * write therefore changes no local state but still removes the server setting.
 */
package com.seldezo.client.accounts

class ProtectHistorySetting(
        config: AccountConfig,
        account: AccountSettings
    ) : BooleanAccountSetting("ProtectHistory", config, account) {

        override val localValue: Any?
            get() = default

        override fun applyValue(value: Any?) {
            value as Boolean
        }
    }
