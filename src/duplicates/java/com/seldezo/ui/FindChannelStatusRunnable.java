/*
 * Delivers a channel search status to the owning find-channel activity. Only while that activity
 * is active and not finishing, it clears the activity's search task and then shows an error for
 * any nonzero status ordinal, or the results for ordinal 0.
 */
package com.seldezo.ui;

import com.seldezo.platform.ChannelSearch;

public final class FindChannelStatusRunnable implements Runnable {
	public final FindChannelActivity.SearchCallback owner;
	public final ChannelSearch.Status status;
	@Override
	public final void run() {
		FindChannelActivity.SearchCallback o = this.owner;
		ChannelSearch.Status so = this.status;
		if (o.activity.isActivityActive() && !o.activity.isFinishing()) {
			o.activity.searchTask = null;
			if (so.ordinal() != 0) {
				FindChannelActivity.showError(o.activity, null);
			} else {
				FindChannelActivity.showResults(o.activity, null);
			}
		}
	}
	public FindChannelStatusRunnable(FindChannelActivity.SearchCallback owner, ChannelSearch.Status status) {
		this.owner = owner;
		this.status = status;
	}
}
