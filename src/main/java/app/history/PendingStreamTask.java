/*
 * ReceivedItem variant with a settable pending flag, false until setPending is called; the history
 * argument is not stored.
 */
package app.history;

import app.contacts.ChannelUser;

@SuppressWarnings("unused")
class PendingStreamTask extends ReceivedItem {

	PendingStreamTask(MessageHistory history, boolean incoming, String identifier, boolean ended, String text1, long timestamp, ChannelUser session) {
		super(
			incoming,
			identifier,
			ended,
			text1,
			timestamp,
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
