package com.seldezo.client.core.events;

/**
 * A request event that contains an array of objects.
 */
public class ArrayRequest extends Event {
	/**
	 * Array of objects.
	 */
	private Object[] items;

	/**
	 * Creates a new request event with the specified array of items.
	 * @param items
	 * Array of objects.
	 */
	public ArrayRequest(Object[] items) {
		super(108);
		// The array is kept as given, so later changes by the caller show through getItems.
		this.items = items;
	}

	/**
	 * Gets the array of items.
	 * @return
	 * Array of objects.
	 */
	public Object[] getItems() {
		return this.items;
	}
}
