package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.ContactItem;
import app.history.CacheEntry;

class PendingRequest extends CacheEntry
{
	/**
	 * The message text goes in text and the sender in description; the contact is stored with the
	 * message id.
	 */
	public PendingRequest(String messageText, String from, long messageId, ContactItem db)
	{
		setId(messageText); // the new history id, which IncomingMessage reads back as id
		setDescription(from);
		applyUrl(db, messageId);
	}

	private ItemList itemList = null;
	private byte[] data = null;
	private boolean hidden2 = false;
	private boolean busy = false;

	// implements CacheEntry
	@Override
	public boolean isHidden()
	{
		// Starts false; changed only through setHidden.
		return hidden2;
	}

	// overrides CacheEntry
	@Override
	protected ItemList getChunks()
	{
		return itemList;
	}

	// overrides CacheEntry
	@Override
	protected byte[] getData()
	{
		return data;
	}

	// implements CacheEntry
	@Override
	public boolean isLoaded()
	{
		// Reports the flag written by setFlag, which starts false.
		return busy;
	}

	// overrides CacheEntry
	@Override
	protected void setChunks(ItemList files)
	{
		itemList = files;
	}

	// overrides CacheEntry
	@Override
	public void setHidden(boolean hidden)
	{
		hidden2 = hidden;
	}

	// overrides CacheEntry
	@Override
	public void setFlag(boolean loaded)
	{
		busy = loaded;
	}

	// overrides CacheEntry
	@Override
	protected void setData(byte[] content)
	{
		data = content;
	}
}
