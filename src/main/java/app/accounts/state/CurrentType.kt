/*
 * TargetType holding an account; ContactDisplay always allows editing for it.
 */
package app.accounts.state

import com.seldezo.client.accounts.AccountRecord

class CurrentType(val account: AccountRecord?) : TargetType()
