package com.seldezo.client.core.events;

/**
 * Specifies the delivery target of an event.
 */
public enum DeliveryTarget {
	/**
	 * The Message Manager is the delivery target.
	 */
	MessageManager,

	/**
	 * Push notifications are the delivery target.
	 */
	PushNotification,

	/**
	 * No specific delivery target.
	 */
	None
}
