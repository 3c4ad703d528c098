/*
 * Menu dialog that offers durations for gagging a user in a channel. getItemCount rebuilds a list
 * of millisecond LongValues from the channel's current state. Binding shows either a duration or
 * the forever entry, and a click hands the value to the activity's gagUserFor. Channel, name,
 * status and general client events call refreshItems to rebuild the list.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.collections.LongValue;
import app.contacts.Channel;
import app.contacts.ContactItem;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.ContactList;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.NameEvent;
import com.seldezo.client.core.events.StatusEvent;
import com.seldezo.platform.ServiceLocator;

import java.util.ArrayList;

import net.beltator.R;

class GagUserListAdapter extends MenuDialog {
    final SeldezoActivity activity;

    /**
     * Rebuilt in place by getItemCount. Values are in milliseconds, with 0 meaning forever.
     */
    final ArrayList items;

    final Channel contact;

    /**
     * The user to gag. Status events are compared against this name case-insensitively.
     */
    final String contactName;

    final Runnable onSelected;

    GagUserListAdapter(SeldezoActivity seldezoActivity, boolean bl, boolean bl2, ArrayList arrayList, Channel channel, String string, Runnable runnable) {
        super(bl, bl2);
        activity = seldezoActivity;
        items = arrayList;
        contact = channel;
        contactName = string;
        onSelected = runnable;
    }

    @Override
    public void onItemClick(View view, int n) {
        // A click does nothing while signed out or for a position outside the current list.
        if (SeldezoBase.getInstance().getClient().isSignedIn() && n >= 0 && n < items.size()) {
            activity.gagUserFor(contact, contactName, ((LongValue) items.get(n)).getValue(), onSelected);
        }
    }

    @Override
    public void onItemBind(View view, int i) {
        MessageFormatter messageFormatter = ServiceLocator.getDeviceInfo();
        ImageView img = (ImageView) view.findViewById(R.id.info_icon);
        String string = null;
        String icon = null;
        TextView tv = (TextView) view.findViewById(R.id.name_text);
        if (i >= 0 && i < items.size()) {
            long lValue = ((LongValue) items.get(i)).getValue();
            // A positive value is a timed gag, for example 3600000 ms formatted as one hour. The
            // value 0 is the forever option, with its own label and icon.
            if (lValue > 0) {
                string = messageFormatter.formatDuration(lValue, 1, false, true, false);
                icon = "ic_clock";
            } else {
                string = messageFormatter.formatName("menu_gag_user_forever");
                icon = "ic_gag_user";
            }
        }
        tv.setText(string);
        img.setVisibility(icon != null ? View.VISIBLE : View.GONE);
        ImageLoader.applyViewText(img, icon);
        img.setEnabled(true);
        view.setEnabled(true);
    }

    @Override
    public void onDismissed() {
        // Clears the activity's dialog reference only if it is still this dialog.
        activity.clearDialogIfCurrent(dialog);
    }

    @Override
    public int getItemCount() {
        // The list is emptied on each count request and filled only for an isOnline2 channel whose
        // target is neither a talker nor the owner.
        items.clear();
        if (contact.isOnline2()) {
            boolean isOwner = contact.isOwnerName(contactName);
            if (!contact.isTalker(contactName) && !isOwner) {
                // The choices are 5 minutes, 1 hour, 5 hours and 24 hours in milliseconds, then 0
                // for forever.
                items.add(new LongValue(300000L));
                items.add(new LongValue(3600000L));
                items.add(new LongValue(18000000L));
                items.add(new LongValue(86400000L));
                items.add(new LongValue(0L));
            }
        }
        return items.size();
    }

    @Override
    public void onEvent(Event event) {
        // Types 7, 50 and 85 refresh only when the event concerns this channel, and for 85 also
        // this user. Types 0, 1, 2, 54 and 21 to 24 always refresh, and others are ignored. Here
        // break and return both just end the method.
        switch (event.getType()) {
            case 7:
                if (((ContactList) event).contains(contact)) {
                    refreshItems();
                }
                break;
            case 50:
                if (contact.matchesName(((NameEvent) event).getName())) {
                    refreshItems();
                }
                return;
            case 85:
                StatusEvent statusEvent = (StatusEvent) event;
                if (contact.matchesName(statusEvent.getFirst())
                    && ContactItem.equalsIgnoreCase(contactName, statusEvent.getSecond())) {
                    refreshItems();
                }
                break;
            case 0:
            case 1:
            case 2:
            case 54:
            case 21:
            case 22:
            case 23:
            case 24:
                refreshItems();
                return;
        }
    }

    @Override
    public boolean isItemEnabled(int n) {
        return true;
    }
}
