/*
 * Spinner listener that writes the selected channel type into the activity's edited profile when
 * that profile is a ChannelInfo, mapping the position through channelTypeSource. Negative values
 * are ignored; type 3 hides the type options view and any other type shows it.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import app.picture.cache.ChannelInfo;

class ProfileSpinnerListener implements AdapterView.OnItemSelectedListener {
    ProfileSpinnerListener(ProfileActivity activity) {
        this.activity = activity;
    }

    final ProfileActivity activity;

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        if (!(activity.editedProfile instanceof ChannelInfo))
            return;
        int type = ProfileActivity.channelTypeSource.getValue(pos);
        if (type <= -1)
            return;
        ((ChannelInfo) activity.editedProfile).setType(type);
        activity.typeOptionsView.setVisibility(type == 3 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
