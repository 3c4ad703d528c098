/*
 * Saves a spinner choice as the vox activation time preference.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import com.seldezo.client.core.ConfigSet;

class VoxTimeSpinnerListener implements AdapterView.OnItemSelectedListener {
    final ConfigSet prefs;

    VoxTimeSpinnerListener(PttButtonConfigureActivity actions, ConfigSet prefs) {
        this.prefs = prefs;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
        // The stored value is the position times 100, e.g. position 3 stores 300.
        prefs.putInt("voxActivationTime", pos * 100);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
