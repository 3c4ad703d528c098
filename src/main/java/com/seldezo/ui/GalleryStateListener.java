/*
 * Applies a loaded history item to the gallery activity by clearing its loading flag and, for chat
 * messages, recording the item id, then rebuilding the pager.
 */
package com.seldezo.ui;

import app.history.ChatMessage;
import app.history.HistoryItem;
import app.history.ItemTask;

class GalleryStateListener extends ItemTask {

	GalleryStateListener(GalleryActivity activity) {
		this.activity = activity;
	}
	
	final GalleryActivity activity;
	
	@Override
	public void handleItem(HistoryItem item) {
		// Items arriving after the activity is no longer alive are dropped.
		if (!activity.isAlive()) {
			return;
		}
        activity.loadingHistory = false;
        if (item instanceof ChatMessage) {
        	activity.chatItem = null;
        	activity.historyId = item.getId();
        }
        activity.rebuildPager(true);
	}
}
