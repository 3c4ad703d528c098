package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import app.core.data.profiles.EditableProfile;

import com.seldezo.ui.adapters.TypeAdapter;

class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final ProfileActivity activity;

    SpinnerSelectionListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> av, View view, int position, long id) {
        // Only editable profiles take a type change; for other profiles the selection is ignored.
        if (this.activity.profileData instanceof EditableProfile) {
            int type = ((TypeAdapter) ProfileActivity.typeItems).getTypeAt(position);
            // A negative type means the position maps to no type and is skipped. Type 3 hides the
            // details view; any other type shows it.
            if (type > -1) {
                ((EditableProfile) this.activity.profileData).setType(type);
                this.activity.typeDetailsView.setVisibility(type == 3 ? 8 : 0);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> av) {
    }
}
