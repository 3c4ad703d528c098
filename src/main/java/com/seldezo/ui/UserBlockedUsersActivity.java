/*
 * Screen listing the contacts the user has blocked, sorted with the contact list comparator, with
 * a long-press menu whose only action is unblock. The list is rebuilt from the contact store's
 * ignored names on each load, and events 75 and 96 trigger a new load. Unblocking is submitted to
 * the client session's executor and only happens while signed in.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.collections.Counter;
import app.collections.ItemList;
import app.contacts.ContactItem;
import app.contacts.User;
import com.seldezo.client.core.AppLog;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.ObjectList;

import java.util.ArrayList;
import java.util.List;

public class UserBlockedUsersActivity extends UserListActivity {
	private boolean loadFailed;

	@Override
	protected String ensureContentView() {
		return null;
	}

	@Override
	protected String getAnalyticsPath() {
		return "/BlockedContacts";
	}

	@Override
	protected String getChannelName() {
		return null;
	}

	@Override
	protected String getEmptyText(MessageFormatter formatter) {
		return loadFailed ? formatter.formatName("blocked_contacts_unavailable") : formatter.formatName("blocked_contacts_empty");
	}

	@Override
	protected String getTitle(MessageFormatter formatter) {
		return formatter.formatName("blocked_contacts");
	}

	@Override
	protected ItemList loadItems(String filter, boolean showAll, boolean showContacts, boolean showChannels) {
		ItemList list = new ObjectList();
		// Reset on each load, so the empty text falls back to "blocked_contacts_empty".
		this.loadFailed = false;
		List<String> names = this.client.getContactStore().getIgnoredNames();
		// Turns ignored names into user objects for display.
		List<User> users = this.client.getContactStore().resolveNamesLimit(names, null, 0);
		if ((users != null) && !users.isEmpty()) {
			boolean light = this.isLightTheme();
			for (User user : users)
				list.add(ContactListItemView.create(user, ScreenKind.USER_BLOCKED_CONTACTS, true, light));
			list.sort(ContactListItemView.getComparator());
		}
		else
			AppLog.debug("No blocked contacts", "entry", "No blocked contacts");
		// Returns an empty list rather than null when there is nothing to show.
		return list;
	}

	@Override
	public void onOtherEvent(Event ev) {
		int id = ev.getType();
		switch (id) {
			case 75:
			case 96:
				refresh();
				break;
		}
	}

	@Override
	protected void startActivitySafely(Intent intent, Bundle savedInstanceState) {
		// Nothing to do
	}

	@Override
	protected void onItemClick(View v, ContactListItemView view, ContactItem item, String name) {
		App.showContactProfile(this, name, 0);
	}

	@Override
	public void onItemLongClick(int position) {
		ListViewEx list = getListView();
		if (list == null)
			return;
		ContactListAdapter adapter = ListUtils.getItemAdapter(list);
		// Guards against a position from a list that changed since the press; the dialog closes
		// only once the position is valid.
		if ((adapter == null) || (position < 0) || (position >= adapter.getCount()))
			return;
		dismissDialog();
		Object obj = adapter.getItem(position);
		if (!(obj instanceof ContactListItemView))
			return;
		ContactItem user = ((ContactListItemView)obj).contact;
		if (user == null)
			return;
		ArrayList<Counter> actions = new ArrayList<>();
		// A one-item action list, so the dialog offers only unblock.
		actions.add(new Counter(net.beltator.R.id.menu_unblock_user));
		BlockedUsersAdapter ios = new BlockedUsersAdapter(this, true, true, actions, user);
		this.dialog = ios.showDialog(this, user.getRawName(), net.beltator.R.layout.menu_check, isLightTheme());
	}

	/**
	 * Static so the dialog adapter can call it with the owning activity; the network call runs on
	 * the client's executor, not the UI thread.
	 */
	static void unblockUser(UserBlockedUsersActivity activity, String name) {
		if (activity.client.isSignedIn()) {
			ClientSession client = activity.client;
			client.execute(() -> client.unblockUser(name));
		}
	}
}
