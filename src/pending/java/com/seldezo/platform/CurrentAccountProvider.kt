package com.seldezo.platform

internal object CurrentAccountProvider : Function0<Any?> {
    override fun invoke(): Any? {
        // Yields null when no network or account manager is available.
        return ServiceLocator.getNetwork()?.getAccountManager()?.getAccountsChanged()
    }
}
