/*
 * Looks up a list item's pending-approval count in the owning adapter's activity, keyed by the
 * message description, and returns -1 when there is none.
 */
package com.seldezo.ui;

import android.view.View;

import app.history.ChatMessage;
import app.collections.Counter;

import java.util.HashMap;

class ItemIdResolver extends ContactListItem {
    final GalleryPagerAdapter owner;

    ItemIdResolver(GalleryPagerAdapter adapter, boolean absoluteTime) {
        super(absoluteTime);
        owner = adapter;
    }

    @Override
    public int computeReviewState(ContactListItem item, View view) {
        // A dead activity or a null item gives -1 without a lookup.
        if (!owner.activity.isAlive() || (item == null))
            return -1;

        ChatMessage msg = item.getChatMessage();
        if (msg != null) {
            HashMap<String, Counter> msgs = owner.activity.pendingApprovals;
            String msgId = msg.getDescription();
            // A null description is looked up under the empty-string key.
            Counter c = msgs.get((msgId != null) ? msgId : "");
            if (c != null)
                return c.getCount();
        }
        return -1;
    }
}
