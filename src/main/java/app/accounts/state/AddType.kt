package app.accounts.state

import com.seldezo.client.accounts.Account3

/**
 * ContactDisplay always reports this type as hidden and special.
 */
class AddType(account: Account3?) : AccountType(account)
