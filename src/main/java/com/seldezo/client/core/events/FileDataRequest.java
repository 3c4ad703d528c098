package com.seldezo.client.core.events;

import app.history.ChatMessage;

/**
 * A request event that provides raw file data.
 */
public class FileDataRequest extends Event {
	/** The raw file data in a byte array. */
	private byte[] data;

	/** The file name. */
	private String fileName;

	/**
	 * Creates a new request event with the specified data parameters.
	 * @param source
	 * Chat message reference.
	 * @param data
	 * Raw file data in a byte array.
	 * @param success
	 * <b>true</b> if the operation was successful; otherwise <b>false</b>.
	 * @param fileName
	 * The file name.
	 */
	public FileDataRequest(ChatMessage source, byte[] data, boolean success, String fileName) {
		// Success is stored in the base subtype, 1 for true and 0 for false. The chat message
		// travels as the payload.
		super(44, success ? 1 : 0, source);
		this.data = data;
		this.fileName = fileName;
	}

	/**
	 * Gets the raw file data.
	 * @return
	 * Raw file data in a byte array.
	 */
	public byte[] getData() {
		return this.data;
	}

	/**
	 * Gets the file name.
	 * @return
	 * The file name.
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * Gets the chat message reference.
	 * @return
	 * Chat message reference.
	 */
	public ChatMessage getSource() {
		return (ChatMessage)this.payload;
	}

	/**
	 * Gets a value indicating whether the operation was successful.
	 * @return
	 * <b>true</b> if the operation was successful; otherwise <b>false</b>.
	 */
	public boolean isSuccess() {
		// Any subtype other than 1 reads as failure, which matches the 0 the constructor stores
		// for false.
		return (this.subType == 1);
	}
}
