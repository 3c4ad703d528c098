/*
 * Channel whose multi flag is a one-time signal: isMulti returns the pending value given at
 * construction on its first call and false afterwards. reset clears the flag before delegating.
 */
package com.seldezo.client.core;

import app.contacts.Channel;

class OneShotSession extends Channel {
    final boolean initiallyPending;
    private boolean pending;

    OneShotSession(ClientSession client, String name, boolean initiallyPending) {
        super(name);
        this.initiallyPending = initiallyPending;
        this.pending = initiallyPending;
    }

    @Override
    public boolean isMulti() {
        boolean value = this.pending;

        // The pending state is reported only once; later calls return false.
        pending = false;

        return value;
    }

    @Override
    public void reset(boolean atLoginOnly) {
        pending = false;
        super.reset(atLoginOnly);
    }
}
