/*
 * Focus listener for the add-contact screen that hides the soft keyboard whenever the watched view
 * loses focus.
 */
package com.seldezo.ui;

import android.view.View;

public final class AddContactFocusListener implements View.OnFocusChangeListener {
    public final AddContactActivity activity;

    public AddContactFocusListener(AddContactActivity addContactActivity) {
        this.activity = addContactActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        AddContactActivity addContactActivity = this.activity;
        // Gaining focus does nothing, so entering the field leaves the keyboard to the system.
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(addContactActivity);
        }
    }
}
