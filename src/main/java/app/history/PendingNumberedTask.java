/*
 * NumberedItem variant with a settable pending flag, false until setPending is called; the history
 * argument is not stored.
 */
package app.history;

import app.contacts.ChannelUser;

@SuppressWarnings("unused")
class PendingNumberedTask extends NumberedItem {

	PendingNumberedTask(MessageHistory history, boolean incoming, String identifier, boolean ended, String text1, long timestamp, int number, ChannelUser session) {
		super(
			incoming,
			identifier,
			ended,
			text1,
			timestamp,
			number,
			session);
	}

	private boolean pending;
	@Override
	public boolean isPending() {
		return pending;
	}

	@Override
	public void setPending(boolean value) {
		pending = value;
	}
}
