package app.history;

import app.contacts.ChannelUser;

/**
 * A numbered history entry: RecordingItem (incoming flag, contact id, local flag, display name,
 * timestamp, sequence number kept as its index, channel user) under the name PendingNumberedTask
 * extends.
 */
class NumberedItem extends RecordingItem {
	NumberedItem(boolean incoming, String contactId, boolean local, String displayName, long timestamp, int number, ChannelUser session) {
		super(incoming, contactId, local, displayName, timestamp, number, session);
	}
}
