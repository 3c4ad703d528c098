/*
 * Immutable holder that pairs a contact item, a name and a ChannelUser key. All three are set once
 * in the constructor and only read afterwards.
 */
package com.seldezo.platform;

import app.contacts.ChannelUser;
import app.contacts.ContactItem;

public class ConnectionInfo
{
	private final ContactItem source;
	private final String name;
	private final ChannelUser key;

	public ConnectionInfo(ContactItem source, String name, ChannelUser key)
	{
		this.source = source;
		this.name = name;
		this.key = key;
	}

	public ChannelUser getKey()
	{
		return key;
	}

	public ContactItem getSource()
	{
		return source;
	}

	public String getName()
	{
		return name;
	}
}
