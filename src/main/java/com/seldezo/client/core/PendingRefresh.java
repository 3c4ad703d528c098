package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.ChannelConversation;

import java.util.List;

class PendingRefresh implements Runnable {

	/**
	 * Every list must be non-null, because run calls empty or isEmpty on each one.
	 */
	PendingRefresh(ClientSession session,
					String username,
					ItemList textMessages,
					List contacts,
					ItemList voiceMessages,
					ItemList alerts,
					ItemList statusUpdates,
					ItemList groups,
					ItemList extras) {
	    this.owner = session;
		this.channelName = username;
	    this.textMessages = textMessages;
	    this.contacts = contacts;
	    this.voiceMessages = voiceMessages;
	    this.alerts = alerts;
	    this.statusUpdates = statusUpdates;
	    this.groups = groups;
	    this.extras = extras;
	}

	@Override
	public void run() {
		// The work is dropped if the session user has changed since it was queued.
		if (!channelName.equals(owner.getAccountId())) {
			return;
		}
		if (owner.connectionManager.isBusy()) {
			// While the connection is busy, the task reschedules itself after 300. If it is
			// neither busy nor ready, it is dropped without a retry.
			owner.taskRunner.schedule(this, 300);
		} else if (owner.connectionManager.isReady()) {
			// Each non-empty list is sent as its own request. Empty lists send nothing.
			if (!textMessages.empty()) {
				(new MuteListEditRequest(owner, (ItemList) null, this.textMessages))
						.execute((Dispatcher) null, (Runnable) null);
			}
			if (!contacts.isEmpty()) {
				(new UnblockContactsRequest(owner, this.contacts))
						.execute((Dispatcher) null, (Runnable) null);
			}
			if (!voiceMessages.empty()) {
				ListEditCommand c = ListEditCommand.createBlockedList(owner,
						(ChannelConversation) null, this.voiceMessages);
				c.execute((Dispatcher) null, (Runnable) null);
			}
			if (!alerts.empty()) {
				ListEditCommand c = ListEditCommand.createInviteList(owner,
						(ItemList) null, this.alerts);
				c.execute((Dispatcher) null, (Runnable) null);
			}
			if (!statusUpdates.empty()) {
				ListEditCommand c = ListEditCommand.createOutgoingChannelInvites(owner,
						null, this.statusUpdates);
				c.execute((Dispatcher) null, (Runnable) null);
			}
			if (!groups.empty()) {
				ListEditCommand c = ListEditCommand.createIncomingContactInvites(owner,
						null, this.groups);
				c.execute((Dispatcher) null, (Runnable) null);
			}
			if (!extras.empty()) {
				ListEditCommand c = ListEditCommand.createOutgoingContactInvites(owner,
						null, this.extras);
				c.execute((Dispatcher) null, (Runnable) null);
			}
			// Storage is written only when the contacts were modified.
			if (owner.contacts.isDirty()) {
				owner.updateStorage();
			}
		}
	}

	final ClientSession owner;

	final String channelName;

	final ItemList textMessages;

	final List contacts;

	final ItemList voiceMessages;

	final ItemList alerts;

	final ItemList statusUpdates;

	final ItemList groups;

	final ItemList extras;
}
