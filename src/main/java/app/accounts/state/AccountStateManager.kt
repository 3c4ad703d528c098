/*
 * Declares the contract for an account-state component. It covers start, stop, refresh and reset;
 * applying an account with its SignInContext; connecting from credentials, flags, a Dispatcher and
 * a ConnectionMode; and handing over a nullable Runnable tagged with a ChangeType.
 */
package app.accounts.state

import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.ConnectionMode
import com.seldezo.client.core.CustomizationCallback
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.analytics.SignInContext

interface AccountStateManager {
    val isActive: Boolean

    fun start()

    fun applyAccount(account: AccountRecord, source: SignInContext)

    /**
     * Every argument is nullable here, while applyAccount requires both its account and its
     * source.
     */
    fun applyAccountState(account: AccountRecord?, source: SignInContext?, state: ContactDisplay?)

    fun stop()

    fun refresh()

    fun reset()

    val state: Int

    fun isConnected(): Boolean

    fun connect(
        login: String?,
        password: String?,
        network: String?,
        save: Boolean,
        auto: Boolean,
        silent: Boolean,
        dispatcher: Dispatcher?,
        callback: CustomizationCallback?,
        mode: ConnectionMode?,
        context: SignInContext?
    )

    fun disconnect()

    fun runWhenReady(action: Runnable?, mode: ChangeType)
}
