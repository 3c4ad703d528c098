package com.seldezo.client.core.events;

/**
 * A request event that contains a string value.
 */
public class StringRequest extends Event {
	/**
	 * The string value.
	 */
	private final String value;

	/**
	 * Creates a new event with the specified value.
	 * @param value
	 * The string value.
	 */
	public StringRequest(String value) {
		super(131);
		// Final and set once, so the value cannot change after the event is created.
		this.value = value;
	}

	/**
	 * Gets the string value.
	 * @return The string value.
	 */
	public String getValue() {
		return this.value;
	}
}
