package app.accounts.state

import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.analytics.SignInContext

/**
 * An account together with its sign-in context and display state.
 */
class ContactTarget(
    val account: AccountRecord?,

    val contact: SignInContext?,

    val status: ContactDisplay?
)
