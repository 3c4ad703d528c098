/*
 * Account switch dialog that, when cancelled or dismissed, removes its account's device id from
 * the notifier's pending set, so notifyAccountSwitch can show that account again.
 */
package com.seldezo.ui

import com.seldezo.client.accounts.AccountRecord

class AccountNameRemover(private val owner: AccountSwitchNotifier, private val acc: AccountRecord, first: Boolean, combined: Boolean, iconVisible: Boolean) : SignalDialog(first, combined, iconVisible) {

    override fun onCancelled() {
        AccountSwitchNotifier.getAccountNames(owner).remove(acc.deviceId)
    }

    override fun onDismissed() {
        AccountSwitchNotifier.getAccountNames(owner).remove(acc.deviceId)
    }
}
