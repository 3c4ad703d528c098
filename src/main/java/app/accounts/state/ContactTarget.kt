package app.accounts.state

import com.seldezo.client.accounts.Account3
import com.seldezo.client.core.analytics.SignInContext

/**
 * An account together with its sign-in context and display state.
 */
class ContactTarget(
    val account: Account3?,

    val contact: SignInContext?,

    val status: ContactDisplay?
)
