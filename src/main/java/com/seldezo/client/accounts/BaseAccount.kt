package com.seldezo.client.accounts

/**
 * Base of the account kinds with more settings (AccountSettings): the AccountImpl record, copied
 * from and compared with other accounts.
 */
abstract class BaseAccount : AccountImpl(), Account {

    companion object {
        /** The storage key of one of the account's files (picture, settings ...). */
        @JvmStatic
        fun generateConfigFileName(username: String?, networkUrl: String?, what: String?): String =
            AccountImpl.accountKeyFor(username, networkUrl, what)
    }

    /** Copies every field of o; null resets the account. */
    open fun copyFrom(o: Account?) {
        super.copyFrom(o)
    }

    /** Same account with the same password, status and server settings. */
    open fun isPeerOf(t: Account?): Boolean = t != null && super.isPeerOf(t)
}
