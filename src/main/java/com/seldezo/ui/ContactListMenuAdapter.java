package com.seldezo.ui;

import app.collections.Counter;
import app.contacts.Channel;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Log2;
import com.seldezo.platform.MediaUtils;

import java.util.ArrayList;

import net.beltator.R;

/**
 * Long-press menu of a row in the users and channels lists of the contacts panel. Its rows are
 * bound, enabled and clicked as in the recents menu (ContactMenuAdapter2); the entries are the
 * contact's own: history, the favorite toggle, connect or disconnect for a channel or group, and
 * delete.
 */
class ContactListMenuAdapter extends ContactMenuAdapter2 {
    private final ContactsPanel owner;
    private final ArrayList<Counter> items;
    private final ContactItem contact;
    private final boolean channelLike;

    ContactListMenuAdapter(ContactsPanel owner, boolean dismissOnClick, boolean receiveEvents, ArrayList<Counter> items,
                           ContactListItemView row, boolean isChannel, ContactItem contact, boolean isGroup, boolean isUser) {
        super(owner, dismissOnClick, receiveEvents, items, contact, contact.getType(), null);
        this.owner = owner;
        this.items = items;
        this.contact = contact;
        this.channelLike = isChannel || isGroup;
    }

    @Override
    public int getItemCount() {
        items.clear();
        ClientSession session = SeldezoBase.getInstance().getClient();
        if (MediaUtils.isHistoryAvailable() && session.hasMuteFlag() && session.getAccount() != null) {
            Log2.addMenuItem(R.id.menu_open_history, items);
        }
        ContactItem latestItem = session.getContactStore().find(contact);
        if (latestItem != null) {
            owner.addFavoriteItem(latestItem, items);
            // Connect and disconnect as in the recents menu: not for a locked channel, connect not
            // for a read-only one.
            if (channelLike && (contact instanceof Channel) && !((Channel) contact).isLocked()) {
                int status = latestItem.getEffectiveStatus();
                if (status == 0) {
                    if (!((Channel) contact).isReadOnly()) {
                        Log2.addMenuItem(R.id.menu_connect_channel, items);
                    }
                } else if (status == 2 || status == 6) {
                    Log2.addMenuItem(R.id.menu_disconnect_channel, items);
                }
            }
            Log2.addMenuItem(R.id.menu_delete_contact, items);
        }
        return items.size();
    }
}
