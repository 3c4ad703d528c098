package app.accounts.state

import com.seldezo.client.accounts.Account3
import com.seldezo.client.core.ConnectionMode
import com.seldezo.client.core.CustomizationCallback
import com.seldezo.client.core.Dispatcher
import com.seldezo.client.core.analytics.SignInContext

interface AccountStateManager {
    val isActive: Boolean

    fun start()

    fun applyAccount(account: Account3, source: SignInContext)

    fun applyAccountState(account: Account3?, source: SignInContext?, state: ContactDisplay?)

    fun stop()

    fun refresh()

    fun reset()

    val state: Int

    fun isConnected(): Boolean

    /**
     * Only save, auto and silent are required; every other argument may be null.
     */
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

    /**
     * The action may be null.
     */
    fun runWhenReady(action: Runnable?, mode: ChangeType)
}
