package com.seldezo.client.core.events;

/**
 * A request event that contains a text string and a flag.
 */
public class TextFlagRequest extends Event {
	/**
	 * The text string.
	 */
	private final String text;

	/**
	 * The flag.
	 */
	private final boolean flag;

	/**
	 * Creates a new event.
	 * @param text
	 * The text string.
	 * @param flag
	 * The flag.
	 */
	public TextFlagRequest(String text, boolean flag) {
		// Both fields are final and set only here, so the text and flag cannot change after the
		// event is built.
		super(132);
		this.text = text;
		this.flag = flag;
	}

	/**
	 * Gets the text string.
	 * @return The text string.
	 */
	public String getText() {
		return this.text;
	}

	/**
	 * Gets the flag.
	 * @return The flag.
	 */
	public boolean getFlag() {
		return this.flag;
	}
}
