/*
 * Event with code 23 carrying an AccountInfo built from account.
 */
package com.seldezo.client.core.events

import com.seldezo.client.accounts.Account
import com.seldezo.client.accounts.AccountInfo

class AccountEvent(account: Account) : Event(23) {

    val accountInfo = AccountInfo(account)
}
