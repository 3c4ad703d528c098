/*
 * Holds one static formatter that turns a push-to-talk button slot into highlighted label text for
 * the contact that slot targets. The contact comes from the session's selection or from its
 * contact list, and the link style is picked from the light-theme setting.
 */
package com.seldezo.ui;

import com.seldezo.client.core.AppLog;
import app.contacts.Channel;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.PttButton;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.MediaUtils;

import net.beltator.R;

class ContactLabels extends ContactListAdapter {

    // Builds the "type name" text of the contact a button's slot refers to, with the name
    // highlighted; a special-function slot (isAvailable, e.g. emergency) refers to the selected channel.
    static CharSequence formatSender(PttButton entry, ClientSession session, int index) {
        ContactItem selected = session.getSelection().getChannel();
        ContactItem contact = selected;
        // The selected channel counts as usable only when it exists and its effective status is
        // nonzero; otherwise even a special slot falls back to the lookup below.
        boolean channelUsable = contact != null && (selected.getEffectiveStatus() != 0);
        if (!entry.isAvailable(index) || !channelUsable) {
            // The lookup key is the slot's value for the current account id; when nothing is
            // found, contact stays null and the method returns null.
            contact = session.getContacts().findUserOrChannel(entry.getValue(index, session.getAccount().getId()));
        }
        CharSequence text;
        if (contact == null) {
            text = null;
        } else {
            String type = UiUtils.getTypeLabel(contact.getType());
            // A non-empty type label gets a trailing space before the name; an empty one is passed
            // through unchanged.
            String prefix = !MediaUtils.isEmpty(type) ? AppLog.concat(type, " ") : type;
            String name = ContactDisplay.getDisplayName(contact);
            // The name is both the search text and its replacement, so only the name part is
            // styled; the light theme picks the white link style.
            text = ListUtils.formatHighlightedText(AppLog.concat(prefix, name), name, name,
                    ((Boolean) AppGlobals.config.lightTheme().getValue()).booleanValue() ? R.style.TextStyle_White_Link
                    : R.style.TextStyle_Black_Link);
        }
        return text;
    }

}
