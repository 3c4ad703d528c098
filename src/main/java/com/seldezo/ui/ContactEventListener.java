/*
 * Callback for contact list rows: one method takes a timed event with an int flag, the other a
 * chat item.
 */
package com.seldezo.ui;

import app.chatitems.ChatItem;
import com.seldezo.client.core.events.TimedEvent;

public interface ContactEventListener {
	void onItemEvent(TimedEvent update, int flag);
	void onEvent(ChatItem item);
}
