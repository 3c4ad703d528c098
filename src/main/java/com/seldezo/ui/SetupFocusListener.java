/*
 * Focus listener for the setup screen that hides the keyboard when a view loses focus; gaining
 * focus does nothing.
 */
package com.seldezo.ui;

import android.view.View;

public final class SetupFocusListener implements View.OnFocusChangeListener {
    public final InitialSetupActivity activity;

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        InitialSetupActivity activity = this.activity;
        activity.getClass();
        if (!hasFocus) {
            KeyboardUtils.hideKeyboard(activity);
        }
    }

    public SetupFocusListener(InitialSetupActivity activity) {
        this.activity = activity;
    }
}
