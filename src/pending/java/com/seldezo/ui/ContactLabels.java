package com.seldezo.ui;

import com.seldezo.client.core.Log2;
import app.contacts.Channel;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.EventEntry;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

import net.beltator.R;

class ContactLabels extends ContactListAdapter {

    // Builds the "type name" text of the contact an entry refers to, with the name highlighted.
    static CharSequence formatSender(EventEntry entry, ClientSession session, int index) {
        Channel selected = session.getSelection().getChannel();
        ContactItem contact = selected;
        boolean channelUsable = contact != null && (selected.getEffectiveStatus() != 0);
        if (!entry.isFromChannel(index) || !channelUsable) {
            contact = session.getContacts().findUserOrChannel(entry.getPeerName(index, session.getAccount().getId()));
        }
        CharSequence text;
        if (contact == null) {
            text = null;
        } else {
            String type = ContactDisplay.getTypeLabel(contact.getType());
            // An empty type label adds no space. Type "X" and name "Y" give "X Y" with "Y"
            // highlighted.
            String prefix = !MediaUtils.isEmpty(type) ? Log2.concat(type, " ") : type;
            String name = ContactDisplay.getDisplayName(contact);
            text = ListUtils.formatHighlightedText(Log2.concat(prefix, name), name, name,
                    ((Boolean) AppGlobals.config.getLightTheme().getValue()).booleanValue() ? R.style.TextStyle_White_Link
                    : R.style.TextStyle_Black_Link);
        }
        return text;
    }

}
