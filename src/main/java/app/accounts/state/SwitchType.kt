package app.accounts.state

import com.seldezo.client.accounts.Account3

/**
 * A client switching from one account to another.
 */
class SwitchType(previousAccount: Account3, account: Account3) :
    AccountType(account)
