/*
 * Copies the spinner selection into the edited profile's phone-verification requirement, but only
 * when that profile is a ChannelInfo.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import app.picture.cache.ChannelInfo;

class PhoneSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ProfileActivity activity;

    PhoneSpinnerListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (activity.editedProfile instanceof ChannelInfo) {
            int src = ProfileActivity.phoneVerificationSource.getValue(pos);
            // getValue maps the spinner position to a source. Values of -1 or less are skipped,
            // leaving the profile unchanged.
            if (src > -1) {
                ((ChannelInfo) activity.editedProfile).setRequireVerifiedPhone(src);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
