/*
 * Progress listener for a profile save. On completion it runs the optional pre-action and
 * post-action in that order, then reports to the activity's onSaveDone. onValue instead passes the
 * value to ProfileActivity.finishSave with refresh turned on.
 */
package com.seldezo.ui;

import com.seldezo.client.core.ProgressListener;

class ProfileSaveCallback implements ProgressListener {
	final ProfileActivity activity;
	final Runnable preAction;
	final Runnable postAction;
	final boolean refreshOnFinish;
	
	ProfileSaveCallback(ProfileActivity activity, Runnable preAction, Runnable postAction, boolean refreshOnFinish) {
		this.activity = activity;
		this.preAction = preAction;
		this.postAction = postAction;
		this.refreshOnFinish = refreshOnFinish;
	}
	
	@Override
	public void onDone() {
		Runnable a = preAction;
		if (a != null) {
			a.run();
		}
		a = postAction;
		if (a != null) {
			a.run();
		}
		activity.onSaveDone(refreshOnFinish);
	}
	
	@Override
	public void onValue(int value) {
		ProfileActivity.finishSave(activity, value, true);
	}
}
