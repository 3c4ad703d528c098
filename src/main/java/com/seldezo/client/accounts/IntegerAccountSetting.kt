/*
 * Integer setting whose default is this name's entry in the config settings map, or 0 when that
 * entry is missing.
 */
package com.seldezo.client.accounts

abstract class IntegerAccountSetting(
    name: String,
    config: AccountConfig,
    account: AccountSettings
) : AccountSetting(name, config, account) {

    override val default: Int
        get() = (config.getSettings().getValue(name)?.getValue() as Int?) ?: 0
}
