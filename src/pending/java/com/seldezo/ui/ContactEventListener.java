package com.seldezo.ui;

import app.chatitems.ChatItem;
import com.seldezo.client.core.events.TimedEvent;

import lib.core.model.status.StatusInfo;

/**
 * Receives change and status notifications from list header and section items.
 */
public interface ContactEventListener {
	void onItemEvent(TimedEvent update, int flag);
	void onEvent(ChatItem item);
	void notifyStatus(StatusInfo info);
}
