/*
 * Turns a spinner position into an image type through imageTypes and sets it on the edited profile
 * when that profile is a ChannelInfo.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import app.picture.cache.ChannelInfo;

class ImagesSpinnerListener implements AdapterView.OnItemSelectedListener {
	ImagesSpinnerListener(ProfileActivity activity) {
		this.activity = activity;
	}
	
	final ProfileActivity activity;
	
	@Override
	public void onItemSelected(AdapterView parent, View view, int position, long id) {
		if (activity.editedProfile instanceof ChannelInfo) {
			int t = ProfileActivity.imageTypes.getValue(position);
			// A negative value from getValue is skipped, so the profile keeps its current image
			// type.
			if (t > -1) {
				((ChannelInfo)activity.editedProfile).setImageType(t);
			}
		}
	}

	@Override
	public void onNothingSelected(AdapterView parent) {
	}
}
