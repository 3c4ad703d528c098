package com.seldezo.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import app.collections.Counter;
import app.collections.ItemList;
import app.contacts.ChannelInviteEvent;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.client.core.events.Event;
import com.seldezo.client.core.events.TimedEvent;
import com.seldezo.platform.ObjectList;

import java.util.ArrayList;

import net.beltator.R;

/**
 * Lists the requests of one kind that wait for the user: the "type" extra is the requests' type2,
 * 1 for contact requests (the session's request queue) and 4 for channel invites (the contact
 * list's invites). A tap on a request opens its action menu (NotificationListAdapter). Started for
 * a result by App.showNotifications; result 12 tells that a contact request was accepted.
 */
public class NotificationsActivity extends UserListActivity {
	private int type = 1;

	@Override
	protected String ensureContentView() {
		return null;
	}

	@Override
	protected String getAnalyticsPath() {
		return null;
	}

	@Override
	protected String getChannelName() {
		return null;
	}

	@Override
	protected String getEmptyText(MessageFormatter formatter) {
		return formatter.formatName(type == 4 ? "channel_invites_empty" : "contact_requests_empty");
	}

	@Override
	protected String getTitle(MessageFormatter formatter) {
		return formatter.formatName(type == 4 ? "channel_invites" : "contact_requests");
	}

	@Override
	protected void startActivitySafely(Intent intent, Bundle savedInstanceState) {
		if (intent != null) {
			type = intent.getIntExtra("type", 1);
		}
	}

	@Override
	protected ItemList loadItems(String filter, boolean showAll, boolean showContacts, boolean showChannels) {
		ItemList list = new ObjectList();
		for (TimedEvent request : getRequests(type)) {
			list.add(ContactListItemView.createEventItem(request, false, true));
		}
		return list;
	}

	@Override
	public void onOtherEvent(Event ev) {
		// Timed events (type 28) are the requests themselves: one came, or one was handled.
		if (ev.getType() == 28) {
			refresh();
		}
	}

	@Override
	protected void onItemClick(View v, ContactListItemView view, ContactItem item, String name) {
		showRequestMenu(view, name);
	}

	@Override
	protected void onItemLongClick(int position) {
		ContactListAdapter adapter = getAdapter();
		if ((adapter == null) || (position < 0) || (position >= adapter.getCount())) {
			return;
		}
		Object row = adapter.getItem(position);
		if (row instanceof ContactListItemView) {
			ContactItem contact = ((ContactListItemView) row).getContact();
			showRequestMenu((ContactListItemView) row, (contact != null) ? contact.getRawName() : null);
		}
	}

	/**
	 * Contact requests can be accepted, declined or blocked, one or all of them; channel invites
	 * can be accepted or declined, one or all.
	 */
	private void showRequestMenu(ContactListItemView view, String title) {
		if (!(view instanceof ContactRequestRowView)) {
			return;
		}
		TimedEvent request = ((ContactRequestRowView) view).getEvent();
		if (request == null) {
			return;
		}
		dismissDialog();
		boolean contactRequest = request instanceof ContactRequest;
		ArrayList<Counter> actions = new ArrayList<>();
		actions.add(new Counter(R.id.menu_accept));
		actions.add(new Counter(R.id.menu_decline));
		if (contactRequest) {
			actions.add(new Counter(R.id.menu_block));
		}
		actions.add(new Counter(R.id.menu_decline_all));
		if (contactRequest) {
			actions.add(new Counter(R.id.menu_block_all));
		}
		NotificationListAdapter menu = new NotificationListAdapter(actions, request, this);
		// While shown, the menu follows the client events that change which actions are enabled.
		if (menu.showDialog(this, title, R.layout.menu_check, isLightTheme()) != null) {
			menu.setRegistered(true);
		}
	}

	/** An accepted request changes the caller's lists, so the result is OK unless a finer one follows. */
	void onRequestAccepted() {
		setResult(RESULT_OK);
	}

	/**
	 * Declines (or, with block, blocks) every waiting request of the type, each as the menu does
	 * for one, and closes the screen, which has nothing left to show.
	 */
	void blockOrDeclineAll(int requestType, boolean block) {
		ClientSession session = client;
		if (session == null) {
			return;
		}
		for (TimedEvent request : getRequests(requestType)) {
			if (request instanceof ContactRequest) {
				String name = ((ContactRequest) request).getName();
				if (block) {
					session.removeContactFromList(name);
				} else {
					session.leaveChannel(name);
				}
			} else if (request instanceof ChannelInviteEvent) {
				session.refreshUser(((ChannelInviteEvent) request).getName());
			}
			session.postpone(request);
		}
		setResult(RESULT_OK);
		finish();
	}

	/** A copy of the waiting requests whose type2 is requestType, taken under the list's monitor. */
	private ArrayList<TimedEvent> getRequests(int requestType) {
		ArrayList<TimedEvent> result = new ArrayList<>();
		ClientSession session = client;
		if (session == null) {
			return result;
		}
		ItemList source = (requestType == 4) ? session.getContactStore().getInvites() : session.getChannelQueue().processRequests();
		if (source == null) {
			return result;
		}
		synchronized (source) {
			for (int i = 0; i < source.size(); i++) {
				Object o = source.get(i);
				if ((o instanceof TimedEvent) && (((TimedEvent) o).getKind() == requestType)) {
					result.add((TimedEvent) o);
				}
			}
		}
		return result;
	}
}
