/*
 * DualQueue subclass whose afterReset hook rebalances the queue by calling DualQueue.rebalance on
 * itself.
 */
package com.seldezo.client.accounts;

import app.collections.DualQueue;

class AccountTask extends DualQueue {
    AccountTask(final AccountSettingsStore settings) {
        super();
    }

    @Override
    public void afterReset() {
        DualQueue.rebalance(this);
    }
}
