/*
 * Dual queue whose afterReset hook rebalances the queue through DualQueue.rebalance.
 */
package app.contacts;

import app.collections.DualQueue;

class ReleaseAction extends DualQueue {
    ReleaseAction(ContactList _ContactList) {
    }

    @Override
    public void afterReset() {
        DualQueue.rebalance(this);
    }
}
