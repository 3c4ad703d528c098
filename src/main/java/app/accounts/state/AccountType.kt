/*
 * Open TargetType holding a nullable AccountRecord, which ContactDisplay reads.
 */
package app.accounts.state

import com.seldezo.client.accounts.AccountRecord

open class AccountType(val account: AccountRecord?) : TargetType()
