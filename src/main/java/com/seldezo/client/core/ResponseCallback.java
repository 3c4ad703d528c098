package com.seldezo.client.core;

import app.transport.MessageStore;
import app.transport.MessageStoreListener;

import com.seldezo.client.accounts.AccountRecord;

/**
 * Passes received image-contact data to the session. Failures are not reported to the owner.
 */
class ResponseCallback implements MessageStoreListener
{
	ResponseCallback(ClientSession owner, AccountRecord account, long startTime, MessageStore request)
	{
		this.owner = owner;
		this.account = account;
		this.startTime = startTime;
		this.request = request;
	}

	final ClientSession owner;
	final AccountRecord account;
	final long startTime;
	final MessageStore request;

	/**
	 * @param messageStore
	 * Allocated and initialized message store object.
	 * 
	 * @param data
	 * Array containing message's content. This argument can be <code>null</code>.
	 */
	@Override
	public final void onChunks(MessageStore messageStore, byte[][] data)
	{
		// data may be null; it is passed unchanged to onImageContact, which runs through
		// runOnSession.
		owner.runOnSession(() -> owner.onImageContact(account, data, startTime));
		request.setListener((MessageStoreListener)null);
	}

	/**
	 * @param messageStore
	 * Allocated and initialized message store object.
	 * 
	 * @param errorHandle
	 * Error code.
	 * 
	 * @param errorDetails
	 * Error description.
	 */
	@Override
	public final void onStatus(MessageStore messageStore, int errorHandle, String errorDetails)
	{
		// A failure only detaches the listener; onImageContact is not called.
		this.request.setListener((MessageStoreListener)null);
	}
}
