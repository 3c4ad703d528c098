package com.seldezo.ui.endshift

import app.accounts.state.AddType
import com.seldezo.client.accounts.AccountRecord
import io.reactivex.rxjava3.functions.BiConsumer

/**
 * An implementation of the [BiConsumer] interface that reapplies the account state of the
 * current default account.
 */
internal class AccountResultCallback(private val owner: ShiftController) : BiConsumer<Boolean, Throwable> {
    /**
     * Both arguments are ignored. The default account may be null; a null addResolver throws
     * NullPointerException.
     */
    override fun accept(value: Boolean?, arg: Throwable?) {
        val account: AccountRecord? = owner.environment.account.defaultAccount
        owner.environment.settingsStore.applyAccountState(
            account,
            null,
            owner.environment.addResolver!!.resolve(AddType(account))
        )
    }
}
