/*
 * Text watcher on the profile screen that shows the apply button only while the text is non-empty
 * and differs from the current path.
 */
package com.seldezo.ui;

import android.text.Editable;
import android.text.TextWatcher;

class ProfileTextWatcher implements TextWatcher {
    final ProfileActivity activity;

    ProfileTextWatcher(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A screen without an apply button ignores edits.
        if (this.activity.applyButton != null) {
            // Example: clearing the field or typing back the current path hides the button (8 is
            // GONE); any other text shows it (0 is VISIBLE).
            boolean enable = (s.length() == 0 || this.activity.isCurrentPath(s.toString())) ? false : true;
            this.activity.applyButton.setVisibility(enable ? 0 : 8);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
