/*
 * The local value is read from isRemovedOnExit, and written values are assigned to isRemembered. A
 * written value must be a Boolean.
 */
package com.seldezo.client.accounts

class RemoveAccountOnExitSetting(
    config: AccountConfig,
    account: Account
) : BooleanAccountSetting("removeAccountOnExit", config, account) {

    override val localValue: Any?
        get() = account.isRemovedOnExit

    override fun applyValue(value: Any?) {
        account.isRemembered = value as Boolean
    }
}
