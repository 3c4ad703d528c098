/*
 * Mode naming one account whose contacts flag decides visibility.
 */
package app.accounts.state

import com.seldezo.client.accounts.AccountRecord

class FromAccountChange(from: AccountRecord) : ChangeType() {
    val account: AccountRecord = from
}
