/*
 * Handles spinner selections in the profile editor. When the profile being edited is a
 * ChannelInfo, it maps the chosen row through ProfileActivity.adminInterruptSource and stores the
 * result as the channel's admin interrupt time.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import app.picture.cache.ChannelInfo;

class AdminInterruptSpinnerListener implements AdapterView.OnItemSelectedListener {
	AdminInterruptSpinnerListener(ProfileActivity activity) {
		this.activity = activity;
	}

	private final ProfileActivity activity;
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		if (!(activity.editedProfile instanceof ChannelInfo))
			return;
		
		int time = ProfileActivity.adminInterruptSource.getValue(position);
		// A mapped value below zero stores nothing, so the channel keeps its previous admin
		// interrupt time.
		if (time > -1)
			((ChannelInfo)activity.editedProfile).setAdminInterruptTime(time);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}	
}
