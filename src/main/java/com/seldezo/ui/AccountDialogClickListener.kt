/*
 * Handles a click in an account dialog. Both modes dismiss the dialog silently and remove the
 * account's deviceId from accountNames, and mode 0 then applies that account on the network with
 * an account-switch sign-in context.
 */
package com.seldezo.ui

import android.content.DialogInterface
import com.seldezo.client.accounts.AccountRecord
import com.seldezo.client.core.analytics.SignInContext
import com.seldezo.client.core.analytics.SignInMethod
import com.seldezo.platform.ServiceLocator

internal class AccountDialogClickListener(private val mode: Int, private val accounts: AccountSwitchNotifier, private val target: AccountNameRemover, private val account: AccountRecord) : DialogInterface.OnClickListener {

	override fun onClick(dialog: DialogInterface, which: Int) {
		if (mode != 0) {
			if (mode != 1) {
				// Only modes 0 and 1 are handled, and any other value throws.
				throw NullPointerException()
			}
			target.dismissSilently()
			accounts.accountNames.remove(account.deviceId)
			return
		}
		target.dismissSilently()
		accounts.accountNames.remove(account.deviceId)
		val signInContext = SignInContext(SignInMethod.ACCOUNT_SWITCH)
		ServiceLocator.getNetwork()?.applyAccount(account, signInContext)
	}
}
