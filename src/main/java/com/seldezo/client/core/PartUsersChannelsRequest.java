/*
 * Unsubscribes from a mixed list of contacts. Raw names are sorted into channels for group-like
 * items and users for the rest, with nulls skipped. Both lists then become part_unsubscribe
 * command parts, and the first is sent at construction.
 */
package com.seldezo.client.core;

import app.collections.FlagHolder;
import app.contacts.ContactItem;

import com.seldezo.platform.ObjectList;

import java.util.ArrayList;
import java.util.List;

public class PartUsersChannelsRequest extends ContactsSubscribeRequest {
	public PartUsersChannelsRequest(ClientSession client, List items) {
		super(client);
		ArrayList<String> users = null;
		ArrayList<String> channels = null;
		// With a null item list both name lists stay null when passed on.
		if (items != null) {
			users = new ArrayList<String>();
			channels = new ArrayList<String>();
			for (int i = 0; i < items.size(); i++) {
				ContactItem user = (ContactItem) items.get(i);
				if (user != null) {
					if (user.isGroupLike()) {
						channels.add(user.getRawName());
					}
					else {
						users.add(user.getRawName());						
					}
				}
			}
		}
		ObjectList sections = new ObjectList();
		// One flag object is shared by both appendJsonList calls, so the users and channels
		// sections are built against the same flag state.
		FlagHolder flag = new FlagHolder(true);
		ContactsSubscribeRequest.appendJsonList(users, "users", flag, sections,
			true);
		ContactsSubscribeRequest.appendJsonList(channels, "channels", flag,
			sections, true);
		this.pendingPayloads = ContactsSubscribeRequest.buildCommandParts(
			"part_unsubscribe", sections, false);
		this.sendNextPending();
	}

	@Override
	protected int timeoutMillis() {
		return 5000;
	}
}
