/*
 * Click listener that exits the app through ExitHelper using ExitMethod.EXIT for its main
 * activity, passing null for three arguments and false for the last.
 */
package com.seldezo.ui;

import android.view.View;

import com.seldezo.client.core.emergency.ExitMethod;
import com.seldezo.platform.ExitHelper;

public final class ExitButtonListener implements View.OnClickListener {
	public final MainActivity activity;
	@Override
	public final void onClick(View v) {
		ExitHelper.exit(activity, ExitMethod.EXIT, null, null, null, false);
	}
	public ExitButtonListener(MainActivity activity) {
		this.activity = activity;
	}
}
