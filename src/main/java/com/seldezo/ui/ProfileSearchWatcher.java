/*
 * Shows the profile activity's hint view while the typed text is non-empty and isCurrentPath
 * rejects it, and hides it otherwise. Only onTextChanged acts.
 */
package com.seldezo.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

class ProfileSearchWatcher implements TextWatcher {

    final ProfileActivity activity;

    ProfileSearchWatcher(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The hint view may be null, and then typing changes nothing.
        if (this.activity.hintView == null) {
            return;
        }

        // For example, empty text hides the hint, and text equal to the current path also hides
        // it.
        this.activity.hintView.setVisibility(s.length() != 0 && !this.activity.isCurrentPath(s.toString())  ? View.VISIBLE : View.GONE);
    }    
}
