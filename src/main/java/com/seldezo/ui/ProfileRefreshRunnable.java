/*
 * Runnable that refreshes the profile activity reached through an update listener, in order: reset
 * the edit state, refresh the state, then rebind the profile views with true.
 */
package com.seldezo.ui;

public final class ProfileRefreshRunnable implements Runnable {
	public final ProfileActivity.UpdateListener owner;
	@Override
	public final void run() {
		ProfileActivity.UpdateListener o = this.owner;
		ProfileActivity a = o.activity;
		a.resetEditState();
		a.refreshState();
		a.bindProfileViews(true);
	}
	public ProfileRefreshRunnable(ProfileActivity.UpdateListener owner) {
		this.owner = owner;
	}
}
