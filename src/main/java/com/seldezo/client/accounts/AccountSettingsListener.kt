package com.seldezo.client.accounts

/**
 * The callbacks receive AccountSettings, whose fields are writable, rather than the read-only
 * Account3.
 */
interface AccountSettingsListener {
    fun onSettingsChanged(account: AccountSettings)

    fun onPictureChanged(account: AccountSettings)
}
