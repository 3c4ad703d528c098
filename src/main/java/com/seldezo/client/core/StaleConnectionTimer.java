/*
 * A timer value for one PacketRequest. When it fires, it checks whether that request is still
 * among the session's pending commands and, if so, logs it and disconnects its connection. The
 * pending list is searched as a sorted list, using PacketRequest's comparator, while holding the
 * list's own lock. The update value passed in is ignored.
 */
package com.seldezo.client.core;

import app.collections.ValueHolder;
import app.transport.Transport;
import app.util.BufferPool;

import com.seldezo.platform.AppGlobals;

class StaleConnectionTimer extends ValueHolder {
    final ClientSession session;
    final String label;

    StaleConnectionTimer(ClientSession session, PacketRequest request, String label) {
        super(request);
        this.session = session;
        this.label = label;
    }

    @Override
    public void onUpdate(long val) {
        synchronized (session.pendingCommands) {
            if (BufferPool.findSorted(PacketRequest.getComparator(), session.pendingCommands, getValue())== null) {
                return;
            }
        }
        AppGlobals.getFileStore().logInfo("Removing mummified " + label + " for " + ((PacketRequest)getValue()).getRequest() + " (timeout)");
        Transport c = ((PacketRequest)getValue()).getConnection();
        if (c == null) {
            return;
        }
        c.disconnect();
    }
}
