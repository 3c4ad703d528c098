/*
 * Copies the texts setting picked in a spinner into the edited profile, but only when that profile
 * is a channel.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import app.picture.cache.ChannelInfo;

class TextsSpinnerListener implements AdapterView.OnItemSelectedListener
{
	final ProfileActivity activity;

	TextsSpinnerListener(ProfileActivity activity)
	{
		this.activity = activity;
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		if (!(activity.editedProfile instanceof ChannelInfo))
			return;

		// The position is mapped through channelTextsSource; a result of -1 or lower leaves the
		// profile unchanged.
		int textsState = ProfileActivity.channelTextsSource.getValue(position);
		if(textsState > -1)
			((ChannelInfo)activity.editedProfile).setAllowTextMessages(textsState);
	}

	public void onNothingSelected(AdapterView<?> parent)
	{

	}
}
