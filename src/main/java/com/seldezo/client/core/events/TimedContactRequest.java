package com.seldezo.client.core.events;

import app.contacts.Channel;

import com.seldezo.platform.TimeUtils;

/**
 * A request event that carries a data source contact and times out two seconds after creation unless completed.
 */
public class TimedContactRequest extends ChannelEvent {
	/**
	 * The time at which the operation started.
	 */
	private long startTime;

	/**
	 * <b>true</b> if the operation has completed; otherwise <b>false</b>.
	 */
	private boolean completed;

	/**
	 * Creates a new event.
	 * @param contact
	 * The data source contact.
	 */
	public TimedContactRequest(Channel contact) {
		super(contact);
		// The start is taken on the same TimeUtils elapsed-millisecond clock that isTimedOut
		// compares against.
		this.startTime = TimeUtils.getElapsedMillis();
	}

	/**
	 * Gets the data source contact.
	 * @return The data source contact.
	 */
	public Channel getContact() {
		return (Channel)this.payload;
	}

	/**
	 * Gets a value indicating whether the operation has completed or timed out.
	 * @return <b>true</b> if the operation has completed or timed out; otherwise <b>false</b>.
	 */
	public boolean isTimedOut() {
		// The test is strictly greater: created at 10000 ms, it times out from 10001 ms. Calling
		// complete() ends it at once.
		return (this.completed || TimeUtils.getElapsedMillis() > this.startTime + 2000);
	}

	/**
	 * Sets a value indicating that the operation has completed.
	 */
	public void complete() {
		this.completed = true;
	}

	/** As a pending channel event (type 47): it no longer waits once completed or timed out. */
	@Override
	public boolean isExpired() {
		return isTimedOut();
	}
}
