/*
 * AccountType variant that ContactDisplay always marks hidden and special.
 */
package app.accounts.state

import com.seldezo.client.accounts.AccountRecord

class AddType(account: AccountRecord?) : AccountType(account)
