/*
 * Sends each seek bar progress value to the activity's voice tailoring label and stores it in the
 * settings under voxVoiceTailoring.
 */
package com.seldezo.ui;

import android.widget.SeekBar;

import com.seldezo.client.core.ConfigSet;

class VoxSeekBarListener implements SeekBar.OnSeekBarChangeListener {
	VoxSeekBarListener(PttButtonConfigureActivity activity, ConfigSet settings) {
		this.activity = activity;
		this.settings = settings;
	}
	
	final PttButtonConfigureActivity activity; 
	final ConfigSet settings;
	
    @Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    	// fromUser is ignored, so setting the progress in code also writes the setting.
    	activity.updateVoiceTailoringLabel(progress);
       	settings.setValue("voxVoiceTailoring", progress);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
