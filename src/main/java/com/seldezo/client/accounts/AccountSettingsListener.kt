package com.seldezo.client.accounts

/**
 * The callbacks receive AccountSettings, whose fields are writable, rather than the read-only
 * AccountRecord.
 */
interface AccountSettingsListener {
    fun onSettingsChanged(account: AccountSettings)

    fun onPictureChanged(account: AccountSettings)
}
