/*
 * Builds the rows of the contact list and hands them to the UI through the dispatcher. When
 * favorites are enabled and no search is in progress, run first adds non-selectable summary rows:
 * an invite summary in channel mode, or a request summary and an address-book row in contact mode.
 * It then walks the visible contacts under the contact list's lock and keeps those that pass the
 * type and search filters. It sorts them, locates the selected contact, decides the split flag and
 * posts a ContactListUpdate. Whenever dispatcher.isActive() turns false, run returns early and
 * posts nothing.
 */
package com.seldezo.ui;

import android.widget.TextView;

import com.seldezo.client.core.ChannelQueue;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.events.ContactRequest;
import com.seldezo.ui.ListUtils;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.FeatureFlags;
import com.seldezo.ui.concurrent.Dispatcher;

import app.contacts.Channel;
import app.contacts.ChannelInvite;
import app.contacts.Contact;
import app.contacts.ContactItem;
import app.contacts.ContactList;
import app.contacts.User;
import com.seldezo.client.core.AppSettings;
import lib.core.util.AppStartup;
import app.collections.FlagHolder;
import app.collections.ItemList;

import java.util.ArrayList;
import java.util.Collections;

public final class ContactListBuilder implements Runnable {
	/**
	 * Summary rows are built only when this is true, searchActive is false and searchText is null.
	 */
	public final boolean favoritesEnabled;
	public final boolean searchActive;
	public final String searchText;
	public final boolean channelMode;
	public final ClientSession client;
	public final boolean includeOffline;
	/**
	 * Attached only to the summary rows; contact rows built here don't receive it.
	 */
	public final ContactEventListener listener;
	public final ContactList contacts;
	/**
	 * Polled between items so that a build which is no longer wanted stops early; the same
	 * dispatcher also receives the finished update.
	 */
	public final Dispatcher dispatcher;
	public final boolean showSelected;
	/**
	 * Compared with each contact through ContactList.defaultOrder(); its row's final index becomes
	 * selectedPosition, or -1 if it is never found.
	 */
	public final Contact selectedContact;
	public final boolean sortAscending;
	public final ContactListAdapter adapter;
	public final ListViewEx listView;
	/**
	 * Filled from the constructor's alertView argument.
	 */
	public final TextView headerView;
	public final boolean scrollToTop;
	public final boolean animate;

	@Override
	@SuppressWarnings("unchecked")
	public final void run() {
		boolean favoritesEnabled = this.favoritesEnabled;
		boolean searchActive = this.searchActive;
		String searchText = this.searchText;
		boolean channelMode = this.channelMode;
		ClientSession client = this.client;
		boolean includeOffline = this.includeOffline;
		ContactEventListener listener = this.listener;
		ContactList contacts = this.contacts;
		Dispatcher dispatcher = this.dispatcher;
		boolean showSelected = this.showSelected;
		Contact selectedContact = this.selectedContact;
		boolean sortAscending = this.sortAscending;
		ContactListAdapter adapter = this.adapter;
		ListViewEx listView = this.listView;
		TextView headerView = this.headerView;
		boolean scrollToTop = this.scrollToTop;
		boolean animate = this.animate;

		// Contacts whose filter flag stays false go into list after any summary rows; contacts
		// whose flag is set go into unselectable, which is sorted on its own and appended at the
		// end.
		ArrayList<ContactListItemView> list = new ArrayList<>();
		ArrayList<ContactListItemView> unselectable = new ArrayList<>();
		// Any search text, even an empty string, suppresses the summary rows, because only null
		// passes.
		if (favoritesEnabled && !searchActive && searchText == null) {
			if (channelMode) {
				if (AppServices.getSettings().getChannelHeaderEnabled().getValue().booleanValue()) {
					ChannelInvite snapshot = client.getContactList().getSingleInvite();
					int onlineUsers = client.getContactList().getInviteCount();
					// A row is added for a single invite or for a count above one; e.g. a null
					// invite with count 3 gives a placeholder row showing 3, while a null invite
					// with count 1 adds nothing.
					if ((snapshot != null) || (onlineUsers > 1)) {
						ContactRequestRowView ci = ContactListItemView.createEventItem(snapshot, includeOffline, true);
						// Without a single invite, the row gets an empty placeholder Channel and
						// displays the count instead.
						if (snapshot == null) {
							Channel info = new Channel(null, false, false);
							ci.contact = info;
							ci.clearState();
							ci.releasePendingToken();
							ci.count = onlineUsers;
						}
						ci.setCallback(listener);
						ci.selectable = false;
						list.add(ci);
					}
				}
			} else {
				ChannelQueue cs = client.getChannelQueue();
				AppSettings settings = AppServices.getSettings();
				// Both the request summary and the address-book row depend on the allow-add-users
				// setting.
				boolean favoritesExist = ((Boolean) settings.getAllowAddUsers().getValue()).booleanValue();
				if (favoritesExist) {
					if (((Boolean) settings.getShowIncomingRequests().getValue()).booleanValue()) {
						// isStopped() supplies the pending request and timeoutMillis() the count;
						// they follow the same rule as the invite pair in channel mode.
						ContactRequest pendingChannel = cs.isStopped();
						int onlineUsers = cs.timeoutMillis();
						if ((pendingChannel != null) || (onlineUsers > 1)) {
							ContactRequestRowView ci = ContactListItemView.createEventItem(pendingChannel, includeOffline, true);
							if (pendingChannel == null) {
								User info = new User(null, null, 0);
								ci.contact = info;
								ci.clearState();
								ci.releasePendingToken();
								ci.count = onlineUsers;
							}
							ci.setCallback(listener);
							ci.selectable = false;
							list.add(ci);
						}
					}
					int favoriteContacts = cs.getEmergencies();
					// The address-book row appears when getEmergencies() is positive, and also at
					// zero unless the feature flag auto-hides favorites.
					if ((favoriteContacts > 0) || !FeatureFlags.getInstance().isFavoritesAutoHidden()) {
						AddressBookItem si = new AddressBookItem();
						// The listener is cleared so that show() runs with none attached, and it
						// is set again afterwards.
						si.setListener(null);
						si.show(favoriteContacts, includeOffline);
						si.setListener(listener);
						si.selectable = false;
						list.add(si);
					}
				}
			}
		}
		ContactRow selectedEntry = null;
		// One flag object serves every contact; it is reset before each match.
		FlagHolder cancelFlag = new FlagHolder();
		ItemList all = contacts == null ? null : contacts.getContacts();
		if (all != null) {
			// The loop holds the item list's monitor, and an early return releases it.
			synchronized (all) {
				if (!all.empty()) {
					for (int i = 0; i < all.size(); i++) {
						if (!dispatcher.isActive()) {
							return;
						}
						ContactItem contact = (ContactItem) all.get(i);
						if (!contact.isVisible() || !contact.canShowInList()) {
							continue;
						}
						int contactType = contact.getType();
						// Contact mode lists type 0 only, channel mode lists types 1 and 3
						if (!((channelMode || (contactType == 0)) && (!channelMode || (contactType == 1) || (contactType == 3)))) {
							continue;
						}
						// matchesFilter may set the flag, and its value after the call decides
						// which of the two lists the row joins.
						cancelFlag.setValue(false);
						if (!contact.matchesFilter(searchText, cancelFlag)) {
							continue;
						}
						ContactRow ci = ContactListItemView.createContactItem(contact, ScreenKind.CONTACT_LIST, false, includeOffline);
						ci.showSelection = showSelected;
						if (cancelFlag.getValue()) {
							unselectable.add(ci);
						} else {
							list.add(ci);
						}
						// Only the first contact that compares equal to the selected one is
						// remembered.
						if ((selectedEntry == null) && (selectedContact != null) && (ContactList.defaultOrder().compare(selectedContact, contact) == 0)) {
							selectedEntry = ci;
						}
					}
				}
			}
		}
		int selectedPosition = -1;
		AppSettings settings = AppServices.getSettings();
		boolean orderByStatus = ((Boolean) settings.sortChannelsByStatus().getValue()).booleanValue();
		boolean favoritesFirst = ((Boolean) settings.groupContactsByPosition().getValue()).booleanValue();
		// The comparator reads its ordering options from the current settings, and the same
		// comparator sorts both lists.
		ContactListComparator comparator = new ContactListComparator(false, orderByStatus, sortAscending, favoritesFirst);
		if (!list.isEmpty()) {
			// Collections.sort can throw this when the comparator breaks its contract. The error
			// is reported and logged, and the build goes on with the list in whatever order the
			// sort left.
			try {
				Collections.sort(list, comparator);
			} catch (IllegalArgumentException ee) {
				AppStartup.report(ee);
				AppServices.getLogger().error("(FAVORITES) sorting exception", ee);
			}
			if (selectedEntry != null) {
				// On a hit, e.g. index 4, selectedPosition becomes 4 and the entry is cleared, so
				// the appended rows are not searched again.
				int index = ListUtils.binarySearch(comparator, list, selectedEntry);
				if (index >= 0) {
					selectedEntry = null;
					selectedPosition = index;
				}
			}
		}
		if (!unselectable.isEmpty()) {
			Collections.sort(unselectable, comparator);
			for (int i = 0; i < unselectable.size(); i++) {
				if (!dispatcher.isActive()) {
					return;
				}
				ContactListItemView entry = unselectable.get(i);
				if (selectedEntry != null) {
					if (comparator.compare(entry, selectedEntry) == 0) {
						// An entry found among the appended rows gets the index it will have once
						// added; e.g. with 5 rows already in list it gets 5.
						selectedPosition = list.size();
						selectedEntry = null;
					}
				}
				list.add(entry);
			}
		}
		if (!dispatcher.isActive()) {
			return;
		}

		// In channel mode split is true for two or more rows, or for one row that is neither an
		// invite summary nor without a contact.
		boolean split = false;
		if (!list.isEmpty()) {
			if (channelMode) {
				split = list.size() > 1;
				if (!split) {
					if (list.size() == 1) {
						Object item = list.get(0);
						if ((item instanceof ContactRequestRowView) || (((ContactListItemView) item).contact == null)) {
							// nop
						} else {
							split = true;
						}
					}
				}
			} else {
				// In contact mode split is true for more than three rows. Otherwise it is true
				// when some row has a contact and a search is active, or that contact is not
				// built-in; e.g. a request summary plus an address-book row gives false.
				split = list.size() > 3;
				if (!split) {
					for (int i = 0; (i < list.size()) && !split; i++) {
						if (!dispatcher.isActive()) {
							return;
						}
						Object item = list.get(i);
						if ((item instanceof ContactRequestRowView) || (item instanceof AddressBookItem)) {
							// nop
						} else if (((ContactListItemView) item).contact != null) {
							if (!searchActive) {
								if (!((ContactListItemView) item).contact.isBuiltIn()) {
									split = true;
								}
							} else {
								split = true;
							}
						}
					}
				}
			}
		}
		// The update carries the list, the split flag and selectedPosition, and is posted for the
		// dispatcher to apply.
		ContactListUpdate update = new ContactListUpdate(dispatcher, adapter, list, listView, headerView, split, searchText, showSelected, scrollToTop, selectedPosition, animate);
		dispatcher.post(update);
	}

	/**
	 * Creates a new contact list builder.
	 * <p>
	 * Prepares the entries to be shown in the contact list (channel mode or contact mode) and finds the position
	 * of the selected entry. The result is posted to the dispatcher as a {@link ContactListUpdate}.
	 */
	public ContactListBuilder(
		boolean favoritesEnabled,
		boolean searchActive,
		String searchText,
		boolean channelMode,
		ClientSession client,
		boolean includeOffline,
		ContactEventListener listener,
		ContactList contacts,
		Dispatcher dispatcher,
		boolean showSelected,
		Contact selectedContact,
		boolean sortAscending,
		ContactListAdapter adapter,
		ListViewEx listView,
		TextView alertView,
		boolean scrollToTop,
		boolean animate) {
		this.favoritesEnabled = favoritesEnabled;
		this.searchActive = searchActive;
		this.searchText = searchText;
		this.channelMode = channelMode;
		this.client = client;
		this.includeOffline = includeOffline;
		this.listener = listener;
		this.contacts = contacts;
		this.dispatcher = dispatcher;
		this.showSelected = showSelected;
		this.selectedContact = selectedContact;
		this.sortAscending = sortAscending;
		this.adapter = adapter;
		this.listView = listView;
		// The constructor's alertView argument is stored as headerView.
		this.headerView = alertView;
		this.scrollToTop = scrollToTop;
		this.animate = animate;
	}
}
