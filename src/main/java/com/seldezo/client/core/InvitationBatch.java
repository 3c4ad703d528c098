/*
 * Mutable holder for a channel, its user list and a count, all starting empty; the task argument
 * is not used.
 */
package com.seldezo.client.core;

import app.collections.ItemList;
import app.history.VoiceHistoryItem;

class InvitationBatch {
	VoiceHistoryItem channel = null;
	ItemList users = null;
	int count = 0;

	private InvitationBatch() {
	}

	InvitationBatch(ShareMessagesTask task) {
	}
}
