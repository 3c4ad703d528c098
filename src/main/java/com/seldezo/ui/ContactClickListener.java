/*
 * Click handler for contact rows that opens either a channel profile or a contact profile, reading
 * the contact and its channel from the clicked view's tag.
 */
package com.seldezo.ui;

import android.app.Activity;
import android.view.View;

import app.contacts.Channel;
import app.contacts.Contact;

public final class ContactClickListener implements View.OnClickListener {
    public final ContactListItemView adapter;

    public ContactClickListener(ContactListItemView adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        Object tag = v.getTag();
        // The tag must be an array of at least two entries: a Contact first, then a Channel or
        // null. Any other tag makes the click a no-op, as does a view with no activity.
        if (tag instanceof Object[]) {
            Object[] items = (Object[]) tag;
            if (items.length > 1) {
                Contact contact = (Contact) items[0];
                Contact channel = (Channel) items[1];
                Activity activity = ViewHelper.getActivity(v);
                if (activity != null) {
                    ScreenKind type = this.adapter.screen;
                    // Only the channel-users and talk screens with a known channel open the
                    // channel profile; every other case, including a null channel, opens the
                    // contact's own profile.
                    if ((type == ScreenKind.CHANNEL_USERS || type == ScreenKind.TALK_SCREEN) && channel != null) {
                        MainActivity.openChannelProfile(activity, contact.getName(), channel.getName());
                    } else {
                        MainActivity.openContactProfile(activity, contact);
                    }
                }
            }
        }
    }
}
