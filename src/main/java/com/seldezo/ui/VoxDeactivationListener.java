/*
 * Spinner handler that writes the selected row index times 100 under the voxDectivationTime config
 * key, so row 3 stores 300. The activity argument is not stored, and clearing the selection writes
 * nothing.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.AdapterView;

import com.seldezo.client.core.ConfigSet;

class VoxDeactivationListener implements AdapterView.OnItemSelectedListener {
	VoxDeactivationListener(PttButtonConfigureActivity activity, ConfigSet settings) {
		this.settings = settings;
	}

	private final ConfigSet settings;
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		settings.setValue("voxDectivationTime", position * 100);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}	
}
