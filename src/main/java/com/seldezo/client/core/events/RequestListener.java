package com.seldezo.client.core.events;

import app.contacts.ContactItem;

import com.seldezo.client.core.ContactSelection;

/**
 * Provides the ability to handle request events.
 */
public interface RequestListener {
	/**
	 * Called when the state of a contact changes. Does nothing by default.
	 * @param item
	 * The first contact.
	 * @param contact
	 * The second contact.
	 */
	default void onStateChanged(ContactItem item, ContactItem contact) {
		// Every method has an empty default, so implementers override only the callbacks they
		// need.
		return;
	}

	/**
	 * Handles the specified session event. Does nothing by default.
	 * @param channel
	 * The channel for which the event occurred.
	 * @param target
	 * A constant from the {@link DeliveryTarget} enumeration.
	 */
	default void onSessionEvent(ContactSelection channel, DeliveryTarget target) {
		return;
	}

	/**
	 * Handles the specified request. Does nothing by default.
	 * @param e
	 * Request event.
	 */
	default void onRequest(Event e) {
		return;
	}

	/**
	 * Gets a value indicating whether the request should be retried.
	 * @return
	 * <b>false</b> by default.
	 */
	default boolean shouldRetry() {
		// Retries are opt-in. An implementation must override this to have a request retried.
		return false;
	}

	/**
	 * Gets the request timeout.
	 * @return
	 * 0 by default.
	 */
	default long getTimeout() {
		// 0 is the value when an implementation does not override this.
		return 0;
	}
}
