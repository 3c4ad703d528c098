/*
 * Data listener that runs on each delivered history item and updates three shared objects. Each
 * call decrements a shared counter. When invitees come with the item, it records an
 * InvitationBatch in the results list. It then wakes every waiter on the owning sender. It accepts
 * further items until the limiter signal is set.
 */
package com.seldezo.client.core;

import app.history.DataListener;
import app.history.VoiceHistoryItem;
import app.collections.Counter;
import app.collections.ItemList;
import app.collections.WaitSignal;

class ChunkReceiveCallback implements DataListener {
    final MessageShareSender
        owner;
    final Counter
        counter;
    final ItemList
        results;
    final WaitSignal
        limiter;

    ChunkReceiveCallback(MessageShareSender owner, Counter counter,
            ItemList results, WaitSignal limiter)
    {
        this.owner = owner;
        this.counter = counter;
        this.results = results;
        this.limiter = limiter;

    }

    @Override
    public void onData(VoiceHistoryItem item, byte[] data, int offset, ItemList invitees) {
        Counter counter = this.counter;
        // Decremented on every call, including calls that record nothing.
        counter.setCount(counter.getCount() - 1);
        if (item != null && invitees != null && !invitees.empty()) {
            InvitationBatch m = new InvitationBatch(null);
            m.channel = item;
            m.users = invitees;
            // Total size of all non-null invite arrays, e.g. invites of 3 and 5 bytes plus one
            // null give 8.
            int byteCount = 0;
            for (int i = 0; i < invitees.size(); i++) {
                byte[] invite = (byte[]) invitees.get(i);
                if (invite != null) {
                    byteCount += invite.length;
                }
            }
            m.count = byteCount;
            this.results.add(m);
        }
        // Waiters are woken whether or not a batch was added.
        this.owner.waiter.wakeAll();
    }

    @Override
    public boolean accepts(VoiceHistoryItem item) {
        // Items stop being accepted once the limiter has been signaled.
        return !this.limiter.isSignaled();
    }
}
