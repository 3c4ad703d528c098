package app.accounts.state

import app.collections.EntryDescriptor
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.ClientSession
import com.seldezo.platform.AppVersion
import com.seldezo.platform.ServerEndpoints
import com.seldezo.ui.endshift.DefaultEndShiftManager

/**
 * Account state derived for display.
 */
class ContactDisplay(private val client: ClientSession?, type: TargetType) {

    /**
     * Declared first because the initializers below read it, and Kotlin runs them in order. Moved
     * lower, they would see false. True only when the main profile reports isLoading.
     */
    val isConnected: Boolean = client?.mainProfile?.isLoading ?: false

    val isAllowCalls: Boolean = when (type) {
        is AccountType -> isAccountAllowed(type.account)

        is NoneType -> AppVersion.isAppReady || !isConnected

        else -> {true}
    }

    val displayName: String? = when (type) {
        is AccountType -> findName(type.account)
        is CurrentType -> findName(type.account)

        is NoneType -> if (isConnected) { client?.mainProfile?.path } else { null }

        else -> findName(client?.account)
    }

    val sessionInfo: EntryDescriptor? = when (type) {
        is AccountType -> findSession(type.account)
        is CurrentType -> findSession(type.account)
        is NoneType -> if (isConnected) { client?.mainProfile } else { null }

        else -> findSession(client?.account)
    }

    /**
     * For NoneType, displayName is the main profile path, so this holds when that path is
     * non-empty.
     */
    val isBlankName: Boolean = type is NoneType && isConnected && !displayName.isNullOrEmpty()

    val canEdit: Boolean = AppVersion.isAppReady || !isConnected || type is CurrentType

    // SwitchType is an AccountType, so it has to be matched first.
    val isHidden: Boolean = when (type) {
        is AddType -> true

        is SwitchType -> isAccountHidden(type.account, false)

        is AccountType -> isAccountHidden(type.account, true)

        else -> {
            // CurrentType, NoneType and ClearType are always hidden.
            true
        }
    }

    val isSpecial: Boolean = type is AddType

    /**
     * Allowed outright when the app is ready and settings are absent or false. Otherwise a
     * connected usable account is refused.
     */
    private fun isAccountAllowed(account: AccountRecord?): Boolean {
        if (AppVersion.isAppReady) {
            val settings = client?.accountManager?.settingsChanges ?: return true

            if (!(settings.value as Boolean)) return true
        }

        return !isConnected || account?.isUsable() != true
    }

    private fun isAccountHidden(account: AccountRecord?, checks: Boolean): Boolean {
        val entries = client?.accountManager?.getContactsFor(account) ?: return true

        if (!(entries.value as Boolean)) return true

        // Only the end-shift state is consulted when checks are requested.
        if (checks) {
            return DefaultEndShiftManager.isReadyToEnd
        }
        return false
    }

    // Falls back to the main profile for a usable account, and to empty endpoints otherwise.
    private fun findSession(t: AccountRecord?): EntryDescriptor? {
        // The account's own state wins even when the client is not connected.
        t?.serverConfig?.let { return it }

        if (t!= null && t.isUsable() && isConnected) {
            return client?.mainProfile
        }

        return ServerEndpoints()
    }

    /**
     * When connected, the order is server config path, then network URL, then the main profile path for a usable
     * account. Otherwise only the network URL.
     */
    private fun findName(t: AccountRecord?): String? {
        if (isConnected) {
            var s = t?.serverConfig?.path
            if (s.isNullOrEmpty()) {
                s = t?.networkUrl
            }
            if (!s.isNullOrEmpty()) {
                return s
            }
            if (t?.isUsable() == true) {
                return client?.mainProfile?.path
            }
        }

        return t?.networkUrl
    }
}
