/*
 * Seek bar listener for the profile screen's user volume. Each progress change rewrites the dB
 * label and sets that user's volume on the client; the touch start and stop callbacks do nothing.
 */
package com.seldezo.ui;

import android.widget.SeekBar;

import com.seldezo.client.core.ClientSession;

import lib.core.strings.LocalizedStrings;

import java.text.NumberFormat;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	final ProfileActivity activity;
	final LocalizedStrings strings;
	final ClientSession client;

	VolumeSeekBarListener(ProfileActivity activity, LocalizedStrings strings, ClientSession session) {
		this.activity = activity;
		this.strings = strings;
		this.client = session;
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Seek bar position 0 stands for -40 dB
		progress = progress - 40;
		// Example: position 55 becomes 15 and is formatted with the default locale's NumberFormat.
		String text = strings.get("profile_user_volume_db").replace("%value%", NumberFormat.getInstance().format(progress));
		activity.volumeText.setText(text);
		String userName = activity.profile.getName();
		// fromUser is ignored, so changes made in code also set the volume; with a null profile
		// name only the label changes.
		if (userName != null) {
			client.setUserVolume(userName, progress);
		}
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
