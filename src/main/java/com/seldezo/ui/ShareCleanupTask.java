/*
 * When the progress dialog is cancelled, runs the optional action and then clears the activity's
 * progressDialog; with no action, nothing changes.
 */
package com.seldezo.ui;

class ShareCleanupTask extends ProgressDialogController {
	final ShareActivity activity;
	final Runnable action;
	
	ShareCleanupTask(ShareActivity activity, Runnable action) {
		this.activity = activity;
		this.action = action;
	}
	
	@Override
	public void onCancelled() {
		if (action != null) {
			action.run();
			activity.progressDialog = null;
		}
	}
}
