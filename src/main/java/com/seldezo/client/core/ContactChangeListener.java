package com.seldezo.client.core;

/**
 * Represents a contact change listener.
 */
public interface ContactChangeListener
{
	/**
	 * Called when a contact or a channel is added to the contact list.
	 * 
	 * @param name
	 * The contact or channel name.
	 * 
	 * @param channel
	 * A boolean value that specifies whether the added item is a channel.
	 */
	void onContactAdded(String name, boolean channel);
	
	/**
	 * Called when a contact or a channel is removed from the contact list.
	 * 
	 * @param name
	 * The contact or channel name.
	 * 
	 * @param channel
	 * A boolean value that specifies whether the removed item is a channel.
	 */
	void onContactRemoved(String name, boolean channel);
}
