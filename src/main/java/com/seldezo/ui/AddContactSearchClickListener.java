package com.seldezo.ui;

import android.view.View;

/**
 * The search button: runs the search for the search box's text, trimmed. The button is enabled
 * only while that text is not empty.
 */
public final class AddContactSearchClickListener implements View.OnClickListener {
    public final AddContactActivity activity;

    public AddContactSearchClickListener(AddContactActivity addContactActivity) {
        this.activity = addContactActivity;
    }

    @Override
    public final void onClick(View view) {
        AddContactActivity addContactActivity = this.activity;
        if (addContactActivity.searchEdit == null) {
            return;
        }
        CharSequence text = addContactActivity.searchEdit.getText();
        String query = (text != null) ? text.toString().trim() : "";
        if (query.length() > 0) {
            addContactActivity.searchFor(query);
        }
    }
}
