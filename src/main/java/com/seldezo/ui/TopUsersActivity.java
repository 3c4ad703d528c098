/*
 * Screen listing users ranked by reputation, either for the channel named in the "contact_name"
 * extra or globally when that extra is empty. loadItems runs blocking requests and builds one
 * ContactReputationItem per result. A user already on the contact list is reused; anyone else gets
 * a disabled placeholder; the signed-in user is filled in from the session. For a channel, a
 * second request overlays per-user channel flags on each item. Later status events for that
 * channel edit the flags of a listed user in place, and contact list events trigger a reload.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.collections.ItemList;
import app.contacts.Channel;
import app.contacts.ChannelUser;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.contacts.User;

import com.seldezo.client.core.ChannelUserDetailsRequest;
import com.seldezo.client.core.ContactFlags;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.RepListRequest;
import com.seldezo.client.core.ReputationInfo;
import com.seldezo.client.core.events.ContactListEvent;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.StatusEvent;
import com.seldezo.platform.ObjectList;
import com.seldezo.platform.Strings;

@SuppressLint("Registered")
public class TopUsersActivity extends UserListActivity {
	/**
	 * Null means the global ranking; set once in startActivitySafely.
	 */
	private Channel channel;
	/**
	 * True when the last full load found at least one ranked user on the contact list.
	 */
	private boolean hasContacts;
	/**
	 * Set when the ranking request returned no user data; picks the "unavailable" empty text
	 * instead of "empty".
	 */
	private boolean loadFailed;

	@Override
	protected String ensureContentView() {
		return null;
	}

	@Override
	protected String getAnalyticsPath() {
		return "/ChannelTopUsers";
	}

	@Override
	protected String getChannelName() {
		return channel != null ? channel.getRawName() : null;
	}
	@Override
	protected String getEmptyText(MessageFormatter formatter) {
		return loadFailed ? formatter.formatName("top_users_unavailable") : formatter.formatName("top_users_empty");
	}

	@Override
	protected String getTitle(MessageFormatter formatter) {
		if (channel != null)
			return formatter.formatName("top_users_channel").replace("%channel%", channel.getRawName());
		return formatter.formatName("top_users_global");
	}

	@Override
	protected ItemList loadItems(String filter, boolean showAll, boolean showContacts, boolean showChannels) {
		RepListRequest request = new RepListRequest(client, channel != null ? channel.getRawName() : null);
		request.run();
		// The request blocks, so the activity may have been destroyed meanwhile; returning null
		// then avoids touching a dead screen.
		if (!isAlive())
			return null;
		if (!request.hasUserData()) {
			loadFailed = true;
			return null;
		}
		loadFailed = false;
		ItemList response = request.getResults();
		// An empty ranking is not a failure: loadFailed stays false and the empty text reads
		// "top_users_empty".
		if ((response == null) || response.empty())
			return null;
		ItemList list = new ObjectList();
		ContactList contacts = client.getContactStore();
		boolean light = isLightTheme();
		boolean hasContacts = false;
		for (int i = 0; i < response.size(); i++) {
			ReputationInfo repInfo = (ReputationInfo)response.get(i);

			// Is this contact on my list?
			User user = contacts.findOwnEntry(repInfo.name);
			if (user != null)
				hasContacts = true;
			else {
				user = new User(repInfo.name);
				// Users not on the contact list get a disabled placeholder entry.
				user.setEnabled(false);
			}

			// Is this me?
			String name = repInfo.name;
			String username = this.client.getUsername();
			// A null username becomes empty so the comparison below needs no null check; no ranked
			// name then matches the signed-in user.
			if (username == null)
				username = "";
			// The signed-in user is shown enabled with live connection state and own profile,
			// whether or not they are in the contact store.
			if (name.equalsIgnoreCase(username)) {
				user.setEnabled(true);
				user.setNotifyEnabled(true);
				user.setStatus(this.client.getConnectionState());
				user.setProfile(this.client.getAccount().getCredentials());
			}

			// Add the item
			ContactListItemView view = new ContactReputationItem(channel, repInfo.reputation, repInfo.rank);
			view.bindContact(user, ScreenKind.TOP_USERS, true, light);
			list.add(view);
		}
		if (channel != null) {
			// Collects every ranked name so one request returns all their flags in this channel.
			ItemList channelUsers = new ObjectList();
			for (int i = 0; i < response.size(); i++) {
				ReputationInfo repInfo = (ReputationInfo)response.get(i);
				channelUsers.add(repInfo.name);
			}
			ChannelUserDetailsRequest channelRequest = new ChannelUserDetailsRequest(client, channel.getRawName(), channelUsers);
			channelRequest.run();
			if (channelRequest.isLoaded()) {
				// Every entry in list is a ContactReputationItem built above, so the cast holds.
				// Users with no flags returned keep the reputation passed to the constructor.
				for (int i = 0; i < list.size(); i ++) {
					ContactReputationItem item = (ContactReputationItem)list.get(i);
					ContactFlags channelFlags = channelRequest.findBlockedUser(item.contact.getRawName());
					if (channelFlags != null)
						item.setReputation(channelFlags.getFlags());
				}
			}
		}
		// Assigned only after a full load; onOtherEvent uses it to skip reloads that cannot affect
		// this list.
		this.hasContacts = hasContacts;
		return list;
	}

	@Override
	public void onOtherEvent(Event ev) {
		int id = ev.getType();
		switch (id) {
			case 7:
				// A contact list event is ignored when it doesn't mention this channel and either
				// no listed user is a contact or the client is blocked; otherwise the adapter is
				// rebuilt.
				if ((!this.hasContacts || this.client.isBlocked()) && !((ContactListEvent)ev).contains(this.channel))
					break;
				reloadAdapter();
				break;
			case 85:
				StatusEvent statusEvent = (StatusEvent)ev;
				// Status events change roles only for this screen's channel;
				// statusEvent.getSecond() names the user. Statuses 3 and 4 set and clear flag 4,
				// statuses 5 and 6 do the same for flag 2, and statuses 7 and 8 for flag 128.
				if ((this.channel != null) && this.channel.sameNameAs(statusEvent.getFirst()))
					switch (statusEvent.getStatus()) {
						case 3:
							updateUserState(statusEvent.getSecond(), 4, true);
							break;
						case 4:
							updateUserState(statusEvent.getSecond(), 4, false);
							break;
						case 5:
							updateUserState(statusEvent.getSecond(), 2, true);
							break;
						case 6:
							updateUserState(statusEvent.getSecond(), 2, false);
							break;
						case 7:
							updateUserState(statusEvent.getSecond(), 128, true);
							break;
						case 8:
							updateUserState(statusEvent.getSecond(), 128, false);
							break;
					}
				break;
		}
	}

	@Override
	protected void startActivitySafely(Intent current, Bundle savedInstanceState) {
		String name = getIntent().getStringExtra("contact_name");
		// Prefers the stored channel so its existing state is shown, and falls back to a bare
		// Channel built from the name.
		if (!Strings.isEmpty(name)) {
			this.channel = this.client.getContactStore().findChannel(name);
			if (this.channel == null)
				this.channel = new Channel(name);
		}
	}

	@Override
	protected void onItemClick(View v, ContactListItemView view, ContactItem item, String name) {
		// A ranked user of a channel opens as that channel's user; the global list opens the user.
		if (this.channel != null)
			App.showChannelUserProfile(this, name, this.channel.getRawName());
		else
			App.showContactProfile(this, name, 0);
	}

	@Override
	public void onItemLongClick(int position) {
	}

	private void updateUserState(String name, int state, boolean enabled) {
		// Merges one role flag into the first listed user with a matching name and redraws. Names
		// not on screen are ignored, and nothing happens before the adapter exists or after the
		// activity is gone.
		if (!isAlive())
			return;
		ContactListAdapter adapter = this.adapter;
		if (adapter == null)
			return;
		ItemList list = adapter.getItems();
		if (list == null)
			return;
		for (int i = 0; i < list.size(); i++) {
			ContactReputationItem item = (ContactReputationItem)list.get(i);
			User user = (User)item.contact;
			if ((user != null) && user.sameNameAs(name)) {
				item.setReputation(ChannelUser.mergeRoles(item.getReputation(), state, enabled));
				// The list is edited in place, so the adapter must be told to redraw.
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
}
