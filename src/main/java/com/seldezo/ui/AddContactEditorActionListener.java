package com.seldezo.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * The search box's keyboard action: search (or done / Enter) runs the search for the typed text,
 * trimmed, as the search button does.
 */
public final class AddContactEditorActionListener implements TextView.OnEditorActionListener {
    public final AddContactActivity activity;

    public AddContactEditorActionListener(AddContactActivity addContactActivity) {
        this.activity = addContactActivity;
    }

    @Override
    public final boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean enter = (event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN);
        if ((actionId != EditorInfo.IME_ACTION_SEARCH) && (actionId != EditorInfo.IME_ACTION_DONE) && !enter) {
            return false;
        }
        CharSequence text = view.getText();
        String query = (text != null) ? text.toString().trim() : "";
        if (query.length() > 0) {
            activity.searchFor(query);
        }
        return true;
    }
}
