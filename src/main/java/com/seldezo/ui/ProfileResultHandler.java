/*
 * Handles the result of a profile update for a ProfileActivity. onResult copies the received
 * Contact into the held one while the activity is alive and has a contact. Then, on the UI thread,
 * it either refreshes the editing screen or, for account and channel creation, sets result 22 and
 * finishes. In ACCOUNT mode it also refreshes the account on the client session, whether or not
 * the activity is alive. onComplete finishes the save and skips the refresh only when creating a
 * channel.
 */
package com.seldezo.ui;

import app.contacts.ContactItem;
import app.picture.cache.Contact;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ProfileUpdateCallback;
import com.seldezo.ui.ProfileActivity.ProfileMode;

class ProfileResultHandler implements ProfileUpdateCallback {
	final ProfileActivity activity;
	final Contact result;
	
	ProfileResultHandler(ProfileActivity activity, Contact result) {
		this.activity = activity;
		this.result = result;
	}
	
	@Override
	public void onResult(Contact result) {
		ContactItem profileObject = activity.contact;
		if (activity.isAlive() && (profileObject != null)) {
			result.copyTo(this.result);
			if ((activity.screenType != ProfileMode.CREATE_ACCOUNT) && (activity.screenType != ProfileMode.CREATE_CHANNEL)) {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.resetEditState();
						activity.refreshMenuAndButtons();
						activity.refreshProfile(true);
					}
				});
			}
			else {
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						activity.setResult(22);
						activity.finish();
					}
				});
			}
		}
		
		if (activity.screenType == ProfileMode.ACCOUNT) {
			ClientSession c = SeldezoBase.getInstance().getClient();
			c.runOnSession(new Runnable() {
				@Override
				public void run() {
					ClientSession.refreshAccount(c);
				}
			});
		}
	}
	
	@Override
	public void onComplete() {
		ProfileMode screenType = activity.screenType;
		boolean refreshOnFinish = (screenType != ProfileMode.CREATE_CHANNEL);
		ProfileActivity.finishSave(activity, -1, refreshOnFinish);
	}
}
