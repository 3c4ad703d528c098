package com.seldezo.client.core.events;

import app.contacts.Channel;

/**
 * A request event that carries a data source contact.
 */
public class ChannelPromptEvent extends Event {
	/**
	 * Creates the event with the specified data source contact.
	 * @param contact
	 * The data source contact.
	 */
	public ChannelPromptEvent(Channel contact) {
		super(123, contact);
	}

	/**
	 * Gets the data source contact.
	 * @return
	 * The data source contact.
	 */
	public Channel getContact() {
		// The constructor stores the contact as the base-class payload, and this cast reads it
		// back.
		return (Channel)this.payload;
	}
}
