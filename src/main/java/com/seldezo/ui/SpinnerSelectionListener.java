/*
 * Spinner listener on the profile screen that copies the chosen type into an edited channel
 * profile and shows or hides the type options view to match.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import app.picture.cache.ChannelInfo;


class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final ProfileActivity activity;

    SpinnerSelectionListener(ProfileActivity profileActivity) {
        this.activity = profileActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> av, View view, int position, long id) {
        // A profile that is not a channel ignores the selection.
        if (this.activity.editedProfile instanceof ChannelInfo) {
            int type = ProfileActivity.typeItems.getValue(position);
            // A negative mapped value means the position has no type and is skipped. Type 3 hides
            // the options view (GONE); any other type shows it.
            if (type > -1) {
                ((ChannelInfo) this.activity.editedProfile).setType(type);
                this.activity.typeOptionsView.setVisibility(type == 3 ? 8 : 0);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> av) {
    }
}
