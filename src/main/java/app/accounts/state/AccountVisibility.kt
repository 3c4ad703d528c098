/*
 * Computes isVisible once, at construction, from the ChangeType, an account's contacts flag and
 * the end-shift readiness. For DefaultChange it also reads the default-account setting.
 */
package app.accounts.state

import com.seldezo.client.accounts.AccountManager
import com.seldezo.client.core.ConfigSet
import com.seldezo.ui.endshift.DefaultEndShiftManager

class AccountVisibility(accounts: AccountManager, config: ConfigSet, val mode: ChangeType) {
    val isVisible: Boolean = if (mode is FromAccountChange) {
        val contacts = accounts.getContactsFor(mode.account)

        !(contacts!!.value as Boolean) || !DefaultEndShiftManager.isReadyToEnd
    } else {
        // ResetChange short-circuits to visible. DefaultChange is hidden only when all three flags
        // hold.
        mode !is DefaultChange ||
            !(accounts.getContactsFor(accounts.defaultAccount)!!.value as Boolean) ||
            !(config.defaultAccountSetting().value as Boolean) ||
            !DefaultEndShiftManager.isReadyToEnd
    }
}
