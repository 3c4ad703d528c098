/*
 * Boolean setting whose default is this name's entry in the config settings map, or false when
 * that entry is missing.
 */
package com.seldezo.client.accounts

abstract class BooleanAccountSetting(
    name: String,
    config: AccountConfig,
    account: Account
) : AccountSetting(name, config, account) {

    override val default: Boolean
        get() = (config.getSettings().getValue(name)?.getValue() as Boolean?) ?: false
}
