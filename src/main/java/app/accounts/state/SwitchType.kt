package app.accounts.state

import com.seldezo.client.accounts.AccountRecord

/**
 * A client switching from one account to another.
 */
class SwitchType(previousAccount: AccountRecord, account: AccountRecord) :
    AccountType(account)
