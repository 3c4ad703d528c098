package com.seldezo.ui.endshift

import app.accounts.state.AddType
import com.seldezo.client.accounts.Account3

/**
 * An implementation of the [c.b.a.d.b_2] interface that reapplies the account state of the
 * current default account.
 */
internal class AccountResultCallback(private val owner: ShiftController) : c.b.a.d.b_2<Boolean, Throwable> {
    /**
     * Both arguments are ignored. The default account may be null; a null addResolver throws
     * NullPointerException.
     */
    override fun a(value: Boolean?, arg: Throwable?) {
        val account: Account3? = owner.environment.account.defaultAccount
        owner.environment.settingsStore.applyAccountState(
            account,
            null,
            owner.environment.addResolver!!.resolve(AddType(account))
        )
    }
}
