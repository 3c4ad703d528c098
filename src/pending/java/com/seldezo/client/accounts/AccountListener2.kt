package com.seldezo.client.accounts

/**
 * The callbacks receive AccountSettings, whose fields are writable, rather than the read-only
 * Account3.
 */
interface AccountListener2 {
    fun onAccountAdded(account: AccountSettings)

    fun onAccountRemoved(account: AccountSettings)
}
