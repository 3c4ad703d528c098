package app.accounts.state

import com.seldezo.client.accounts.Account3

/**
 * Visibility checks contacts for this account, not the default one.
 */
class FromAccountChange(from: Account3) : ChangeType() {
    val account: Account3 = from
}
