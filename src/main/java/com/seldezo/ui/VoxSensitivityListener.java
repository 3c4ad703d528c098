/*
 * Seek bar listener that, on every progress change, updates the activity's sensitivity label and
 * stores the progress as the voxSensitivity setting, whether the change came from the user or from
 * code. Touch start and stop do nothing.
 */
package com.seldezo.ui;

import android.widget.SeekBar;

import com.seldezo.client.core.SettingsProvider;

class VoxSensitivityListener implements SeekBar.OnSeekBarChangeListener {
    final PttButtonConfigureActivity activity;
    final SettingsProvider preferences;

    VoxSensitivityListener(PttButtonConfigureActivity activity, SettingsProvider preferences) {
        this.activity = activity;
        this.preferences = preferences;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        activity.updateSensitivityLabel(progress);
        preferences.setInt("voxSensitivity", progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
