/*
 * Permission-result callback that ignores both numbers it receives. It runs onDone if one was
 * given and then clears the activity's busy state.
 */
package com.seldezo.ui;

import com.seldezo.platform.permission.PermissionResultListener;

public final class RunThenRefreshCallback implements PermissionResultListener {
	public final MainActivity activity;
	public final Runnable onDone;
	@Override
	public final void onResult(int inprogress, int progress) {
		SeldezoActivityBase a = this.activity;
		Runnable onDone = this.onDone;
		if (onDone != null) onDone.run();
		a.setBusy(false);
	}
	public RunThenRefreshCallback(MainActivity activity, Runnable onDone) {
		this.activity = activity;
		this.onDone = onDone;
	}
}
