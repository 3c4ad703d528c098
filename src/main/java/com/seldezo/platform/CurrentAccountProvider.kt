/*
 * Returns the account manager's accountsChanged value as a ConfigValue, or null if the network,
 * the manager or the type match is missing.
 */
package com.seldezo.platform

internal object CurrentAccountProvider : () -> com.seldezo.client.core.ConfigValue? {
    override fun invoke(): com.seldezo.client.core.ConfigValue? {
        return ServiceLocator.getNetwork()?.getAccountManager()?.accountsChanged as? com.seldezo.client.core.ConfigValue
    }
}
