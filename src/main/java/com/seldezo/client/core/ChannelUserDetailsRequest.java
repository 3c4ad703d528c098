package com.seldezo.client.core;

import app.collections.ItemList;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.util.BufferPool;

import com.seldezo.platform.MediaUtils;
import com.seldezo.platform.ObjectList;

/**
 * The channel roles of some named users (the ranked users of a top-users list). They are read from
 * the channel's subscriber list (get_subscribers_ex, as ChannelUsersRequest loads it): online users
 * with their roles, offline ones (type 4 channels) without. Run it with run() off the main thread.
 */
public class ChannelUserDetailsRequest extends ChannelUsersRequest {
	private final ItemList names;
	private ItemList details;

	public ChannelUserDetailsRequest(ClientSession client, String channelName, ItemList names) {
		super(client, channelOf(client, channelName));
		this.names = names;
	}

	/** The listed channel of that name, else a channel made from the name alone. */
	private static Channel channelOf(ClientSession client, String name) {
		Channel channel = client.getContactStore().findChannel(name);
		return (channel != null) ? channel : new Channel(name);
	}

	public boolean isLoaded() {
		return isSucceeded();
	}

	/**
	 * The roles of the named user as ContactFlags (active when online), or null when the request
	 * failed, the user was not asked for or is not a subscriber.
	 */
	public ContactFlags findBlockedUser(String name) {
		if (!isLoaded() || MediaUtils.isEmpty(name)) {
			return null;
		}
		synchronized (this) {
			if (details == null) {
				details = collect();
			}
		}
		return (ContactFlags) BufferPool.find(ContactFlags.getComparator(), details, name);
	}

	/** The asked users found among the subscribers, sorted by lower-cased name. */
	private ItemList collect() {
		ItemList found = new ObjectList();
		add(found, getOnlineUsers(), true);
		add(found, getOfflineUsers(), false);
		found.sort(ContactFlags.getComparator());
		return found;
	}

	private void add(ItemList found, ItemList users, boolean online) {
		for (int i = 0; i < users.size(); i++) {
			ChannelUser user = (ChannelUser) users.get(i);
			String name = user.getName();
			if (isAsked(name)) {
				found.add(new ContactFlags(name, user.getRoles(), online));
			}
		}
	}

	private boolean isAsked(String name) {
		if ((names == null) || MediaUtils.isEmpty(name)) {
			return false;
		}
		for (int i = 0; i < names.size(); i++) {
			if (name.equalsIgnoreCase((String) names.get(i))) {
				return true;
			}
		}
		return false;
	}
}
