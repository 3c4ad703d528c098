package com.seldezo.client.accounts

/**
 * What an account event tells of its account, taken when the event is made: the account's id,
 * user name and network (empty for the public network).
 */
class AccountInfo(account: Account) {
    val id: String = account.id
    val username: String = account.displayName
    val network: String = account.networkUrl
}
