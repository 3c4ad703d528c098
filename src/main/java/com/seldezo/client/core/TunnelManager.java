/*
 * Tracks incoming pending tunnels and outgoing active tunnels per contact, in lists ordered by
 * TunnelBase's factory, plus a map from channel id to contact. A keep-alive timer exists only
 * while either list is non-empty. Each tick drops dead pending tunnels, drops broken active ones,
 * cancels stale ones with a TunnelCancelRequest, sends keep-alives to the rest, and then
 * reschedules. Public state changes synchronize on this. cancelTunnel and cancelTunnelsTo send
 * their cancel requests outside the lock.
 */
package com.seldezo.client.core;

import app.util.BufferPool;
import com.seldezo.client.core.AppLog;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.transport.ServerAddress;
import app.collections.ItemList;
import app.collections.LongValue;
import app.collections.ProgressCallback;
import app.collections.SimpleMap;

import com.seldezo.platform.ObjectHashtable;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.PowerManagerImpl;
import com.seldezo.platform.TimeUtils;

public class TunnelManager implements ProgressCallback {

    private final ClientSession session;
    private final ItemList pendingTunnels = new ObjectList();
    private final ItemList activeTunnels = new ObjectList();
    private final SimpleMap tunnelsByContact = new ObjectHashtable();
    /**
     * Id of the scheduled keep-alive callback, or 0 when none is scheduled.
     */
    private final LongValue keepAliveTimer = new LongValue((long) 0);

    public TunnelManager(ClientSession s) {
        session = s;
    }

    /**
     * The index advances only for live tunnels, because removal shifts the next tunnel into slot
     * i. The map entry is removed by the same channelId that addPendingTunnel used.
     */
    private void removeBrokenPending() {
        // Expects: pendingTunnels
        int i = 0;
        while (i < pendingTunnels.size()) {
            IncomingTunnel t = (IncomingTunnel) pendingTunnels.get(i);
            if (t.isAlive()) {
                i++;
                continue;
            }
            Logger.logWarning(AppLog.builder("Closing broken tunnel [").append(t.channelId).append("] from ").append(t.session).toString());
            pendingTunnels.remove(i);
            tunnelsByContact.remove(t.channelId);
        }
    }

    public synchronized boolean addPendingTunnel(IncomingTunnel tunnel) {
        if ((tunnel == null) || (tunnel.session == null)) {
            return false;
        }
        // A duplicate under the factory's ordering is not added, and then the map and timer are
        // left unchanged.
        boolean added = BufferPool.addIfAbsent(TunnelBase.getFactory(), pendingTunnels, tunnel);
        if (added) {
            tunnelsByContact.put(tunnel.channelId, tunnel.session);
            updateKeepAlive();
        }
        return added;
    }

    /**
     * Replaces each tunnel's contact with the matching entry in the current contact store. Tunnels
     * with no match keep their old contact.
     */
    public synchronized void refreshTunnels() {
        ContactList contacts = session.getContactStore();
        for (int i = 0; i < pendingTunnels.size(); i++) {
            TunnelBase tunnel = (TunnelBase) pendingTunnels.get(i);
            ContactItem contact = contacts.findSameEntry(tunnel.getSession());
            if (null != contact) {
                tunnel.setSession(contact);
            }
        }
        for (int i = 0; i < activeTunnels.size(); i++) {
            TunnelBase tunnel = (TunnelBase) activeTunnels.get(i);
            ContactItem contact = contacts.findSameEntry(tunnel.getSession());
            if (null != contact) {
                tunnel.setSession(contact);
            }
        }
    }

    public synchronized IncomingTunnel getPendingTunnel(ContactItem session) {
        if (session == null) {
            return null;
        }
        return (IncomingTunnel) BufferPool.find(TunnelBase.getFactory(), pendingTunnels, session);
    }

    public synchronized IncomingTunnel removePendingTunnel(ContactItem session) {
        if (session == null) {
            return null;
        }
        IncomingTunnel tunnel = (IncomingTunnel) BufferPool.removeMatching(TunnelBase.getFactory(), pendingTunnels, session);
        if (tunnel != null) {
            tunnelsByContact.remove(tunnel.getSequence());
            updateKeepAlive();
        }
        return tunnel;
    }

    public synchronized OutgoingTunnel removeActiveTunnel(ContactItem session) {
        if (session == null) {
            return null;
        }
        OutgoingTunnel tunnel = (OutgoingTunnel) BufferPool.removeMatching(TunnelBase.getFactory(), activeTunnels, session);
        if (tunnel != null) {
            updateKeepAlive();
        }
        return tunnel;
    }

    // Expects: synchronized, pendingTunnels, activeTunnels
    private void updateKeepAlive() {
        // Example: removing the last active tunnel with no pending ones cancels the timer and sets
        // 0. Adding the first tunnel schedules a tick with a delay argument of 5000. An existing
        // timer is never scheduled twice.
        if ((pendingTunnels.size() <= 0) && (activeTunnels.size() <= 0)) {
            if (keepAliveTimer.getValue() > (long) 0) {
                PowerManagerImpl.getInstance().cancel(keepAliveTimer.getValue());
                keepAliveTimer.setValue((long) 0);
            }
            return;
        }
        if (keepAliveTimer.getValue() <= (long) 0) {
            keepAliveTimer.setValue(PowerManagerImpl.getInstance().schedule(5000, 0, this, "tunnel keep-alive"));
        }
    }

    private void processActiveTunnels() {
        // Expects: activeTunnels

        int i = 0;
        // On removal i is not incremented, so the tunnel shifted into slot i is examined next.
        while (i < activeTunnels.size()) {
            final OutgoingTunnel tunnel = (OutgoingTunnel) activeTunnels.get(i);

            // Broken?
            if (!tunnel.isRecent()) {
                Logger.logWarning(AppLog.builder("Closing broken tunnel [").append(tunnel.channelId).append("] to ").append(tunnel.session).toString());
                activeTunnels.remove(i);
                continue;
            }

            // Cancelled?
            if (tunnel.isStale()) {
                Logger.logInfo(AppLog.builder("Cancelling tunnel [").append(tunnel.channelId).append("] to ").append(tunnel.session).toString());
                final ServerAddress target = tunnel.getAddress();
                if (target != null) {
                    // The cancel request is sent only when the tunnel has an address. The tunnel
                    // is removed either way.
                    new TunnelCancelRequest(session, tunnel.session, target, tunnel.isRelayed(), tunnel.channelId).start(null, null);
                }
                activeTunnels.remove(i);
                continue;
            }

            // Incremented before the keep-alive so the send below cannot skip or repeat a tunnel.
            i++;

            // Send keep-alive
            final ServerAddress target = tunnel.getAddress();
            if (target != null) {
                final TunnelKeepAliveTask task = new TunnelKeepAliveTask(session, tunnel.session, target, tunnel.isRelayed(), tunnel.channelId);
                // The ack result arrives in this callback. An acked tunnel gets the current
                // elapsed time as lastActive and is marked ready; otherwise lastActive is set to
                // 0.
                task.start(null, new Runnable() {
                    public void run() {
                        if (task.isAcked()) {
                            tunnel.lastActive = TimeUtils.getElapsedMillis();
                            tunnel.markReady();
                        } else {
                            tunnel.lastActive = 0;
                        }
                    }
                });
            }
        }
    }

    public synchronized OutgoingTunnel getActiveTunnel(ContactItem session) {
        if (session == null) {
            return null;
        }
        return (OutgoingTunnel) BufferPool.find(TunnelBase.getFactory(), activeTunnels, session);
    }

    public synchronized void addActiveTunnel(OutgoingTunnel tunnel) {
        if ((tunnel == null) || (tunnel.session == null)) {
            return;
        }
        int index = activeTunnels.binarySearch(TunnelBase.getFactory(), tunnel);
        // Out-of-range indices are ignored, so the tunnel is silently not added.
        if ((index < 0) || (index > activeTunnels.size())) {
            return;
        }
        // A tunnel for the same identity replaces the old entry in place. The list size does not
        // change, so the timer is not touched.
        if ((index < activeTunnels.size()) && tunnel.session.sameIdentity(((OutgoingTunnel) activeTunnels.get(index)).session)) {
            activeTunnels.set(index, tunnel);
        } else {
            activeTunnels.insertAt(tunnel, index);
            updateKeepAlive();
        }
    }

    /**
     * The tunnel is removed under the lock. The server is told only when the contact is still in
     * the store, is not an unselectable type-0 contact, and needs an ack. Returns false when no
     * active tunnel exists for the contact.
     */
    public boolean cancelTunnel(ContactItem session) {
        OutgoingTunnel tunnel = removeActiveTunnel(session);
        if (null == tunnel) {
            return false;
        }
        Logger.logInfo(AppLog.builder("Cancelling tunnel to ").append(tunnel.session).toString());
        ContactList contacts = this.session.getContactStore();
        ContactItem contact = contacts.findSameEntry(session);
        boolean notifyServer = (contact != null)
                && ((contact.getType() != 0) || contact.isSelectable())
                && contact.needsAck();
        if (notifyServer) {
            ServerAddress address = tunnel.getAddress();
            if (null != address) {
                new TunnelCancelRequest(this.session, tunnel.session, address,
                        tunnel.isRelayed(), tunnel.channelId).start(null, null);
            }
        }
        // updateKeepAlive needs the lock, which this method does not hold at this point.
        synchronized (this) {
            updateKeepAlive();
        }
        return true;
    }

    public synchronized IncomingTunnel getTunnelById(int sequence) {
        // Looks up the contact by sequence, then searches the pending list. The nested
        // synchronized call re-enters the same monitor.
        ContactItem contactItem = (ContactItem) tunnelsByContact.get(sequence);
        if (contactItem != null) {
            return getPendingTunnel(contactItem);
        }
        return null;
    }

    @Override
    public synchronized void onUpdate(long pendingId) {
        removeBrokenPending();
        processActiveTunnels();
        // The timer that just fired is forgotten first, so updateKeepAlive schedules the next tick
        // while any tunnel remains.
        keepAliveTimer.setValue(0);
        updateKeepAlive();
    }

    /**
     * A null user cancels every active tunnel. Tunnels are removed under the lock and the server
     * requests are sent after releasing it. Returns false when nothing matched.
     */
    public boolean cancelTunnelsTo(ContactItem user) {
        ItemList cancelledTunnels = null;
        synchronized (this) {
            for (int i = 0; i < activeTunnels.size(); ) {
                TunnelBase tunnel = (TunnelBase) activeTunnels.get(i);
                if ((null == user) || user.sameIdentity(tunnel.session)) {
                    activeTunnels.remove(i);
                    if (null == cancelledTunnels) {
                        cancelledTunnels = new ObjectList();
                    }
                    cancelledTunnels.add(tunnel);
                    continue;
                }
                i++;
            }
        }
        if (null == cancelledTunnels) {
            return false;
        }
        for (int i = 0; i < cancelledTunnels.size(); i++) {
            OutgoingTunnel tunnel = (OutgoingTunnel) cancelledTunnels.get(i);
            ContactItem contact = tunnel.session;
            if (null == contact) {
                continue;
            }
            // Unselectable type-0 contacts are dropped without notifying the server.
            if (((contact.getType() == 0) && !contact.isSelectable())) {
                continue;
            }
            Logger.logInfo("Cancelling tunnel to " + contact);
            // The request goes to the entry returned by findNextByRef, and is sent only if that
            // entry needs an ack.
            contact = session.getContactStore().findNextByRef(contact);
            boolean notifyServer = (contact != null) && contact.needsAck();
            if (!notifyServer) {
                continue;
            }
            ServerAddress address = tunnel.getAddress();
            if (address != null) {
                new TunnelCancelRequest(session, contact, address,
                        tunnel.isRelayed(), tunnel.channelId).start(null, null);
            }
        }
        synchronized (this) {
            updateKeepAlive();
        }
        return true;
    }

    public synchronized void clear() {
        pendingTunnels.reset();
        activeTunnels.reset();
        tunnelsByContact.clear();
        // With both lists emptied, this cancels any scheduled keep-alive.
        updateKeepAlive();
    }

}
