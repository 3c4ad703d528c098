package com.seldezo.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import app.contacts.ContactItem;

/**
 * A user found by the add-contact search opens on the profile screen in its add mode; the
 * profile's result (14 when the contact was added) comes back to AddUserActivity.
 */
public final class ResultItemClickListener implements AdapterView.OnItemClickListener {
    public final AddUserActivity activity;

    public ResultItemClickListener(AddUserActivity addUserActivity) {
        this.activity = addUserActivity;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (!(item instanceof ContactListItemView)) {
            return;
        }
        ContactItem contact = ((ContactListItemView) item).getContact();
        if (contact == null) {
            return;
        }
        KeyboardUtils.hideKeyboard(activity);
        Intent profileIntent = new Intent(activity, ProfileActivity.class);
        profileIntent.putExtra("type", ProfileActivity.ProfileMode.ADD.toString());
        profileIntent.putExtra("contact_name", contact.getName());
        profileIntent.putExtra("contact_type", contact.getType());
        activity.startActivityForResult(profileIntent, 13);
    }
}
