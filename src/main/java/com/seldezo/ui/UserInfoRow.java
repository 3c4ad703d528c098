/*
 * Contact-list row for a single user. The title is a display name derived from the raw name, the
 * subtitle is the raw name itself, and the icon is shown whatever flag is passed.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.view.View;

import app.contacts.ContactItem;

@SuppressLint("InflateParams")
class UserInfoRow extends ContactListItemView {
    public UserInfoRow() {
    }

    @Override
    protected CharSequence getTitle() {
        ContactItem contact = this.contact;
        // Both title and subtitle are null when no contact is attached.
        if (contact != null) {
            return ContactIconBinder.getDisplayNameForUser(contact, contact.getRawName());
        }
        return null;
    }

    @Override
    protected CharSequence getSubtitle(View view) {
        ContactItem contact = this.contact;
        if (contact != null) {
            return contact.getRawName();
        }
        return null;
    }

    @Override
    protected boolean isIconVisible(boolean visible) {
        return true;
    }

    @Override
    public int getCount() {
        // The row always counts as one entry.
        RowType rowType = RowType.USER;
        return 1;
    }
}
