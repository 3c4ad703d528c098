package com.seldezo.ui;

import android.view.View;
import android.widget.TextView;

import app.collections.Counter;
import app.collections.FlagHolder;
import app.contacts.Channel;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.AppLog;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

import java.util.ArrayList;

import net.beltator.R;

/**
 * Long-press menu of a row in the users and channels lists of the contacts panel. Its rows are
 * bound, enabled and clicked as in the recents menu (RecentsMenuAdapter); the entries are the
 * contact's own: history, the favorite toggle, connect or disconnect for a channel or group, send
 * text and send image, and delete.
 */
class ContactListMenuAdapter extends RecentsMenuAdapter {
    private final ArrayList<Counter> items;
    private final ContactItem contact;
    private final boolean channelLike;

    ContactListMenuAdapter(ContactsPanel owner, boolean dismissOnClick, boolean receiveEvents, ArrayList<Counter> items,
                           ContactListItemView row, boolean isChannel, ContactItem contact, boolean isGroup, boolean isUser) {
        super(owner, dismissOnClick, receiveEvents, items, contact, contact.getType(), null);
        this.items = items;
        this.contact = contact;
        this.channelLike = isChannel || isGroup;
    }

    @Override
    public int getItemCount() {
        items.clear();
        ClientSession session = SeldezoBase.getInstance().getClient();
        if (MediaUtils.isHistoryAvailable() && session.hasMuteFlag() && session.getAccount() != null) {
            AppLog.addMenuItem(R.id.menu_open_history, items);
        }
        ContactItem latestItem = session.getContactStore().find(contact);
        if (latestItem != null) {
            ContactsPanel.addFavoriteItem(latestItem, items);
            // Connect and disconnect as in the recents menu: not for a locked channel, connect not
            // for a read-only one.
            if (channelLike && (contact instanceof Channel) && !((Channel) contact).isLocked()) {
                int status = latestItem.getEffectiveStatus();
                if (status == 0) {
                    if (!((Channel) contact).isReadOnly()) {
                        AppLog.addMenuItem(R.id.menu_connect_channel, items);
                    }
                } else if (status == 2 || status == 6) {
                    AppLog.addMenuItem(R.id.menu_disconnect_channel, items);
                }
            }
            // A text or an image to the contact, where it takes them (as the talk pages' menus offer them).
            if (HistoryPanel.canText(latestItem)) {
                AppLog.addMenuItem(R.id.menu_send_text, items);
            }
            FlagHolder images = new FlagHolder();
            if (SeldezoActivity.canSendImage(latestItem, images, null, true) && images.getValue()) {
                AppLog.addMenuItem(R.id.menu_send_image, items);
            }
            AppLog.addMenuItem(R.id.menu_delete_contact, items);
        }
        return items.size();
    }

    @Override
    public void onItemBind(View view, int position) {
        super.onItemBind(view, position);
        int id = items.get(position).getCount();
        if ((id == R.id.menu_send_text) || (id == R.id.menu_send_image)) {
            ((TextView) view.findViewById(R.id.name_text)).setText(AppGlobals.getDeviceInfo().formatName(
                    (id == R.id.menu_send_text) ? "menu_send_text" : "menu_send_image"));
        } else if ((id == R.id.menu_delete_contact) && (contact.getType() != 4)) {
            // The recents menu's delete is a group's leave; a user's or a channel's reads as the delete confirmation's title.
            ((TextView) view.findViewById(R.id.name_text)).setText(AppGlobals.getDeviceInfo().formatName(
                    (contact instanceof Channel) ? "menu_delete_channel" : "menu_delete_contact"));
        }
    }
}
