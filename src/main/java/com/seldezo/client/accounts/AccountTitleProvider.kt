package com.seldezo.client.accounts

import app.contacts.ContactList
import app.util.BufferPool
import com.seldezo.client.core.Labeled
import com.seldezo.platform.MediaUtils

class AccountTitleProvider(
    private val account: Account,
    private val status: ContactList?
) : Labeled {
    /**
     * A usable account shows its status text first, if non-empty. Otherwise it shows the
     * credentials title, or the display name when that title is empty.
     */
    override val displayText: CharSequence?
        get() {
        if (account.isUsable) {
            val s = status?.fullName
            if (!s.isNullOrEmpty()) {
                return s
            }
        }
        return MediaUtils.nullIfEmpty(account.credentials?.name) ?: account.displayName
    }

    override val label: String
        get() = BufferPool.labelOf(this)
}
