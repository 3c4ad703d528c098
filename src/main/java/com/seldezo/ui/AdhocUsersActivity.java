/*
 * Runs a two-page picker. Page 0 lists eligible contacts to check. Page 1 lists the checked
 * contacts whose supportsAdhoc is false, so the user can choose which of them get a text alert.
 * Clicks on page 0 keep the sorted checkedContacts and usersNames lists in step, and clicks on
 * page 1 keep checkedUsers. Pages rebuild lazily: events, resume, theme and language changes set
 * dirty or refresh-pending flags, and a page rebuilds at once only while it is displayed and the
 * screen has started, otherwise when showPage flips to it. Subclasses supply titles, exclusion,
 * loading state and the create, send and skip actions, which can read getCheckedNames and
 * alertUsers.
 */
package com.seldezo.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.ClientEvents;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.Log;
import com.seldezo.client.core.events.ContactsChangedEvent;
import app.util.BufferPool;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ObjectList;

import com.seldezo.client.core.events.Event;
import app.contacts.Contact;
import app.contacts.User;
import app.contacts.ContactList;
import lib.core.strings.LocalizedStrings;
import com.seldezo.platform.SortComparator;
import app.collections.ItemList;
import lib.core.util.StringCompare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

abstract class AdhocUsersActivity extends SeldezoActivity implements ClientEvents.ClientEventListener {
	private ViewFlipper flipper;
	/**
	 * Set when page 0 should be redrawn; on its own it only makes rebuildContactList notify the
	 * existing adapter.
	 */
	private boolean contactsDirty;
	/**
	 * Forces rebuildContactList to rebuild rows from the contact list instead of only notifying;
	 * it stays set while isLoading is true.
	 */
	private boolean contactsRefreshPending;
	private ListViewEx contactsList;
	private TextView contactsEmptyText;
	/**
	 * Same pairing as for contacts: dirty only resyncs and redraws rows, while refresh pending
	 * rebuilds them from usersNames.
	 */
	private boolean usersDirty;
	private boolean usersRefreshPending;
	private ListViewEx usersList;
	private TextView usersEmptyText;
	/**
	 * Names of checked contacts, kept sorted by the StringCompare comparator, which is the
	 * comparator passed to every BufferPool lookup on this list.
	 */
	final ItemList checkedContacts = new ObjectList();
	/**
	 * Sorted names of checked contacts whose supportsAdhoc is false; these become the rows of page
	 * 1.
	 */
	private final ItemList usersNames = new ObjectList();
	// Names of users that are not selected to receive the alert
	private final ItemList checkedUsers = new ObjectList();
	/**
	 * Read from the session once in onCreate; when true, contacts without supportsAdhoc cannot be
	 * checked and are listed in a separate section.
	 */
	private boolean limitToContacts;

	private void invalidateContacts() {
		contactsDirty = true;
		// The page is rebuilt now only if it is displayed; otherwise showPage rebuilds it when
		// flipped to.
		if (getCurrentPage() == 0) {
			rebuildContactList();
		}
	}

	private void invalidateUsers() {
		usersDirty = true;
		if (getCurrentPage() == 1) {
			rebuildUserList();
		}
	}

	private void showPage(int page) {
		if (flipper == null) {
			return;
		}

		int oldPage = flipper.getDisplayedChild();
		if (oldPage == page) {
			return;
		}

		Animation inAnimation = null;
		Animation outAnimation = null;
		// Slide animations are used only in landscape; moving to a higher page, e.g. 0 to 1,
		// slides in from the right and out to the left.
		if (isLandscape()) {
			try {
				int duration = 200;
				int inAnim = page > oldPage ? net.beltator.R.anim.ani_in_from_right : net.beltator.R.anim.ani_in_from_left;
				inAnimation = AnimationUtils.loadAnimation(this, inAnim);
				int outAnim = page > oldPage ? net.beltator.R.anim.ani_out_to_left : net.beltator.R.anim.ani_out_to_right;
				outAnimation = AnimationUtils.loadAnimation(this, outAnim);
				inAnimation.setDuration(duration);
				outAnimation.setDuration(duration);
				inAnimation.setInterpolator(new DecelerateInterpolator());
				outAnimation.setInterpolator(new DecelerateInterpolator());
			}
			catch (Throwable ignored) {
				// Any failure while loading or setting up an animation leaves both null, so the
				// flip still happens, just without animation.
				inAnimation = null;
				outAnimation = null;
			}
		}

		// The target page is rebuilt before it is displayed, so stale rows are not shown.
		if (page == 0) {
			if (contactsDirty || contactsRefreshPending) {
				rebuildContactList();
			}
		}
		else {
			if (usersDirty || usersRefreshPending) {
				rebuildUserList();
			}
		}

		flipper.setInAnimation(inAnimation);
		flipper.setOutAnimation(outAnimation);
		flipper.setDisplayedChild(page);
		// The menu depends on the displayed page, so it is rebuilt after every flip.
		supportInvalidateOptionsMenu();
		updateTitle();
	}

	private void updateTitle() {
		if (flipper == null) {
			return;
		}
		LocalizedStrings s = AppServices.getStrings();

		// Page 1 gets a fixed localized title; page 0 and any other state use the subclass title.
		if (flipper.getDisplayedChild() == 1) {
			setTitle(s.get("adhoc_no_support_title"));
		}
		else {
			setTitle(getDefaultTitle());
		}
	}

	/**
	 * Acts only once the users page has an adapter with items. Clearing checkedUsers makes every
	 * user row checked again, so all of them would be alerted.
	 */
	static void refreshAfterLoad(AdhocUsersActivity activity) {
		if (activity.usersList != null) {
			ContactListAdapter adapter = ListViewHelper.getContactAdapter(activity.usersList);
			List items;
			if ((adapter != null) && ((items = adapter.getItems()) != null)) {
				activity.checkedUsers.reset();
				activity.invalidateUsers();
				activity.supportInvalidateOptionsMenu();
			}
		}
	}

	private void applyListStyle() {
		SeldezoBaseApplication a = SeldezoBaseApplication.getInstance();
		// One divider drawable and the same overscroll values are shared by both lists; the
		// overscroll values depend on orientation.
		Drawable div = a.createDividerDrawable(false, true, true);
		int divHeight = SeldezoBaseApplication.getDividerHeight();
		int oT = SeldezoBaseApplication.getOverscrollTop(!isLandscape());
		int oB = SeldezoBaseApplication.getOverscrollBottom(!isLandscape());
		contactsList.setDivider(div);
		contactsList.setDividerHeight(divHeight);
		contactsList.setBaseTopOverscroll(oT);
		contactsList.setBaseBottomOverscroll(oB);
		usersList.setDivider(div);
		usersList.setDividerHeight(divHeight);
		usersList.setBaseTopOverscroll(oT);
		usersList.setBaseBottomOverscroll(oB);
	}

	protected abstract String getScreenName();

	protected abstract String getEventTopic();

	/**
	 * While this returns true, rebuildContactList defers its full rebuild and keeps its flags.
	 */
	protected abstract boolean isLoading();

	/**
	 * Returning true keeps that contact off page 0.
	 */
	protected abstract boolean isExcluded(User c);

	protected abstract String getDefaultTitle();

	protected abstract String getCreateTitle();

	private void rebuildContactList() {
		if (!isStarted()) {
			return;
		}

		if ((contactsList == null) || (contactsEmptyText == null)) {
			return;
		}

		ContactListAdapter adapter = ListViewHelper.getContactAdapter(contactsList);
		// Fast path: with no refresh pending and rows already set, only the adapter is notified,
		// so row views redraw but the row set and checked states stay as they are.
		if ((!contactsRefreshPending) && (adapter != null) && (adapter.getItems() != null)) {
			contactsDirty = false;
			adapter.notifyDataSetChanged();
			return;
		}
		// Returning before the flags are cleared lets a later call do the full rebuild.
		if (isLoading()) {
			return;
		}

		contactsRefreshPending = false;
		contactsDirty = false;

		ClientSession client = ClientProvider.getClient();
		ContactList manager = client.getContactList();
		// A missing contact list leaves supportedList null, which ends with the empty text shown.
		ItemList contacts = (manager != null) ? manager.getContacts() : null;
		boolean compress = isLightTheme();

		ItemList supportedList = null;
		List unsupportedList = null;
		if (contacts != null) {
			// names collects checked names that are still listed. The local checkedUsers, not the
			// field, collects those among them whose supportsAdhoc is false.
			ItemList names = new ObjectList();
			ItemList checkedUsers = new ObjectList();
			// The iteration holds the contacts list's lock.
			synchronized (contacts) {
				if (!contacts.empty()) {
					for (int i = 0; i < contacts.size(); i++) {
						Contact c = (Contact)contacts.get(i);
						if (!c.isAuthorized()) {
							continue;
						}
						if (!c.matchesFilter(null, null)) {
							continue;
						}
						int type = c.getType();
						// Only type 0 contacts are listed. Of those, only selectable, unblocked ones
						// with a nonzero status that the subclass does not exclude.
						if (type != 0) {
							continue;
						}
						boolean supported = c.isSelectable() && !c.isBlocked() && (c.getStatus() != 0) && !isExcluded((User)c);
						if (!supported) {
							continue;
						}
						// supportedList is created before any unsupported row is diverted, so it
						// is non-null whenever unsupportedList is; the header and footer appends
						// rely on this.
						if (supportedList == null) {
							supportedList = new ObjectList();
						}

						CheckableContactRow item = new CheckableContactRow();
						item.setContact((User)c, ScreenKind.CONTACT_LIST, true, compress);
						item.setCheckVisible(true);

						boolean adhocSupported = c.supportsAdhoc();
						if (!adhocSupported) {
							// Under limitToContacts an unsupported contact gets no checkbox, is
							// never checked, and goes to the separate section.
							if (limitToContacts) {
								item.setCheckVisible(false);
								if (unsupportedList == null) {
									unsupportedList = new ArrayList<>();
								}
								unsupportedList.add(item);
								continue;
							}
						}

						String name = c.getName();
						// A row is checked only if its name was already in checkedContacts.
						boolean checked = BufferPool.find(StringCompare.getComparator(), checkedContacts, name) != null;
						item.setChecked(checked, null);
						if (checked) {
							names.add(name);
							if (!adhocSupported) {
								checkedUsers.add(name);
							}
						}
						supportedList.add(item);
					}
				}
			}
			names.sort(StringCompare.getComparator());
			// Replacing checkedContacts drops checked names no longer listed; e.g. checked {ann,
			// bob} with bob now blocked becomes {ann}.
			checkedContacts.assign(names);
			// usersNames is replaced, and page 1 marked for a full rebuild, only when the count of
			// unsupported checked names differs from its size; e.g. 2 before and 1 now triggers
			// it.
			if (usersNames.size() != checkedUsers.size()) {
				checkedUsers.sort(StringCompare.getComparator());
				usersNames.assign(checkedUsers);
				usersRefreshPending = true;
			}
		}

		SortComparator comparator = ContactListItemView.createSortComparator(true);
		if (supportedList != null) {
			Collections.sort(supportedList, comparator);
		}
		// Unsupported rows follow the sorted supported rows after a divider header, and a footer
		// text row closes the list.
		if (unsupportedList != null) {
			Collections.sort(unsupportedList, comparator);
			supportedList.add(
				ContactListItemView.createHeader(
					AppServices.getStrings().get("adhoc_no_support_divider"),
					null,
					false,
					0,
					compress
				)
			);
			supportedList.addAll(unsupportedList);
			supportedList.add(new FooterTextItem(AppServices.getStrings().get("adhoc_no_support_footer"), null));
		}
		// An existing adapter is reused; a null one, on the first build or after onThemeChanged,
		// is replaced by a new adapter.
		if (adapter != null) {
			adapter.setItems(supportedList);
			adapter.notifyDataSetChanged();
		}
		else {
			adapter = new ContactListAdapter();
			adapter.setItems(supportedList);
			contactsList.setAdapter(adapter);
		}
		// Exactly one of the list and the empty text is visible.
		contactsList.setVisibility((supportedList != null) && !supportedList.isEmpty() ? View.VISIBLE : View.GONE);
		contactsEmptyText.setVisibility((supportedList != null) && !supportedList.isEmpty() ? View.GONE : View.VISIBLE);
	}

	private void rebuildUserList() {
		if (!isStarted()) {
			return;
		}

		if (usersList == null) {
			return;
		}

		ContactListAdapter adapter = ListViewHelper.getContactAdapter(usersList);
		// Fast path: each row's check is resynced from checkedUsers, where a row is checked when
		// its name is absent. The casts hold because this method adds only CheckableContactRow
		// items.
		if ((!usersRefreshPending) && (adapter != null) && (adapter.getItems() != null)) {
			usersDirty = false;
			List<ContactListAdapter.Item> items = adapter.getItems();
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					CheckableContactRow contactItem = (CheckableContactRow)items.get(i);
					String name = contactItem.getContact().getName();
					boolean checked = BufferPool.findString(StringCompare.getComparator(), checkedUsers, name) == null;
					contactItem.setChecked(checked, null);
				}
			}
			adapter.notifyDataSetChanged();
			return;
		}

		usersRefreshPending = false;
		usersDirty = false;

		ClientSession client = ClientProvider.getClient();
		ContactList manager = client.getContactList();
		boolean compress = isLightTheme();
		ItemList users = null;
		ItemList checkedContacts = new ObjectList();

		for (int i = 0; i < usersNames.size(); i++) {
			String name = (String)usersNames.get(i);
			// A name not found in the contact list still gets a row, through a new User made from
			// the name.
			User c = manager.findUser(name);
			if (c == null) {
				c = new User(name);
			}

			boolean checked = BufferPool.findString(StringCompare.getComparator(), checkedUsers, name) == null;
			if (users == null) {
				users = new ObjectList();
			}
			CheckableContactRow item = new CheckableContactRow();
			item.setContact(c, ScreenKind.CONTACT_LIST, true, compress);
			item.setCheckVisible(true);

			// Unchecked names are gathered so that checkedUsers is trimmed to current users; e.g.
			// checkedUsers {bob, dan} with usersNames {ann, bob} becomes {bob}.
			if (!checked) {
				checkedContacts.add(name);
			}
			item.setChecked(checked, null);
			users.add(item);
		}

		checkedContacts.sort(StringCompare.getComparator());
		checkedUsers.assign(checkedContacts);

		SortComparator comparator = ContactListItemView.createSortComparator(true);
		if (users != null) {
			Collections.sort(users, comparator);
		}
		if (isStarted()) {
			if (adapter != null) {
				adapter.setItems(users);
				adapter.notifyDataSetChanged();
			}
			else {
				adapter = new ContactListAdapter();
				adapter.setItems(users);
				usersList.setAdapter(adapter);
			}
		}
	}

	/** The theme or font settings changed: the list is styled again. */
	@Override
	protected void onDisplaySettingsChanged() {
		super.onDisplaySettingsChanged();
		onThemeChanged();
	}

	protected void onThemeChanged() {
		applyListStyle();

		// Detaching both adapters makes the next rebuild of each page take the full path and
		// create a new adapter, so rows pick up the new theme and compress setting.
		contactsList.setAdapter(null);
		usersList.setAdapter(null);
		invalidateContacts();
		invalidateUsers();
	}

	public void onListItemClick(AdapterView l, View v, int p, long id) {
		// The row index comes from id rather than p; ids outside the adapter's range are ignored.
		int position = (int)id;
		ContactListAdapter a = ListViewHelper.getContactAdapter(l);
		if ((a == null) || (position < 0) || (position >= a.getCount())) {
			return;
		}
		closeDialogAndMenu();
		Object o = a.getItem(position);
		if (!(o instanceof ContactListItemView)) {
			return;
		}
		ContactListItemView i = (ContactListItemView)o;

		if (l == contactsList) {
			if (i instanceof CheckableContactRow) {
				Contact c = i.contact;
				// Rows without a contact, and unsupported contacts under limitToContacts, cannot
				// be toggled.
				if ((c == null) || (limitToContacts && !c.supportsAdhoc())) {
					return;
				}
				CheckableContactRow contactItem = (CheckableContactRow)i;
				// The new state is the negation of what updateSubtitle returns.
				boolean checked = !contactItem.updateSubtitle();
				String name = c.getName();
				if (checked) {
					BufferPool.insert(StringCompare.getComparator(), checkedContacts, name);
				}
				else {
					BufferPool.remove(StringCompare.getComparator(), checkedContacts, name);
				}
				// Only without limitToContacts can an unsupported contact be checked, so only then
				// does usersNames change. Page 1 is marked for a full rebuild on every insert, but
				// on remove only when the name was present.
				if (limitToContacts || c.supportsAdhoc()) {
					// Do nothing;
				}
				else if (checked) {
					BufferPool.insert(StringCompare.getComparator(), usersNames, name);
					usersRefreshPending = true;
				}
				else if (BufferPool.remove(StringCompare.getComparator(), usersNames, name) != null) {
					usersRefreshPending = true;
				}
				contactItem.setChecked(checked, v);
				supportInvalidateOptionsMenu();
			}
		}
		else if (l == usersList) {
			if (i instanceof CheckableContactRow) {
				Contact c = i.contact;
				if (c == null) {
					return;
				}
				String name = c.getName();
				// The index is used as the slot where name is or would go in the sorted
				// checkedUsers; a negative index or one past the end ends the click.
				int index = checkedUsers.binarySearch(StringCompare.getComparator(), name);
				if ((index < 0) || (index > checkedUsers.size())) {
					return;
				}
				boolean checked = true;
				// A present name is removed, so the row becomes checked and that user is alerted;
				// an absent name is inserted at its slot and the row is unchecked. Example: with
				// {ann, bob}, clicking bob removes index 1, and clicking carl inserts at index 2.
				if (index < checkedUsers.size()) {
					if (StringCompare.getComparator().compare(name, (String)checkedUsers.get(index)) == 0) {
						checkedUsers.remove(index);
					}
					else {
						checkedUsers.insertAt(name, index);
						checked = false;
					}
				}
				else {
					checkedUsers.insertAt(name, index);
					checked = false;
				}
				((CheckableContactRow)i).setChecked(checked, v);
				supportInvalidateOptionsMenu();
			}
		}
	}

	public boolean onListItemLongClick(AdapterView l, View v, int p, long id) {
		int position = (int)id;
		// Every path returns true, so the long press is consumed even when no dialog appears.
		if (usersList == null) {
			return true;
		}
		closeDialogAndMenu();
		ContactListAdapter a = ListViewHelper.getContactAdapter(usersList);
		if ((a == null) || (position < 0) || (position >= a.getCount())) {
			return true;
		}
		// The dialog is offered only when at least one user is left out of the alert.
		if (checkedUsers.empty()) {
			return true;
		}

		ArrayList menuItems = new ArrayList<>();
		// The dialog is built from an empty item list and kept through setDialog.
		setDialog(new SelectAllMenuAdapter(this, true, true, menuItems).showDialog(this, null, net.beltator.R.layout.menu_check, isLightTheme()));

		return true;
	}

	protected abstract void createGroup();

	protected abstract void sendMessage();

	protected abstract void skipUsers();

	/**
	 * Sends the localized alert text to each name in usersNames that is absent from checkedUsers.
	 * Names not found in the contact list are skipped, including those that page 1 shows with a
	 * placeholder User.
	 */
	void alertUsers() {
		ClientSession client = ClientProvider.getClient();
		String text = AppServices.getStrings().get("adhoc_no_support_alert");
		for (int i = 0; i < usersNames.size(); i++) {
			String name = (String)usersNames.get(i);
			if (BufferPool.findString(StringCompare.getComparator(), checkedUsers, name) != null) {
				continue;
			}
			User c = client.getContactList().findUser(name);
			if (c == null) {
				continue;
			}
			client.sendText(c, text, null, false);
		}
	}

	/**
	 * Forces a full rebuild of page 0, now if it is displayed, otherwise the next time showPage
	 * flips to it.
	 */
	void invalidateContactsAndRefresh() {
		contactsRefreshPending = true;
		if (getCurrentPage() == 0) {
			rebuildContactList();
		}
	}

	/** The texts were reloaded (language change): the labels are set again. */
	@Override
	public void onRefresh() {
		super.onRefresh();
		onLanguageChanged();
	}

	protected void onLanguageChanged() {
		// Both pages are marked stale, then the empty texts, title and menu are read again from
		// the reloaded strings.
		invalidateContacts();
		invalidateUsers();
		LocalizedStrings s = AppServices.getStrings();
		contactsEmptyText.setText(s.get("adhoc_no_users"));
		usersEmptyText.setText(s.get("adhoc_no_support_desc"));
		updateTitle();
		supportInvalidateOptionsMenu();
	}

	/** ClientEventListener: the session's events are Events, handled as the base class hands them over. */
	@Override
	public void onEvent(lib.core.events.AppEvent event) {
		// Only Event instances are forwarded; any other AppEvent is ignored here.
		if (event instanceof Event) {
			onEvent((Event) event);
		}
	}

	@Override
	public void onEvent(Event event) {
		super.onEvent(event);

		// Type 7 is handled as a ContactsChangedEvent and marks both pages stale only when users
		// changed. Type 69 forces full rebuilds of both pages, each done now only if that page is
		// displayed.
		int id = event.getType();
		switch (id) {
		case 7:
			ContactsChangedEvent ev = (ContactsChangedEvent)event;
			if (ev.usersChanged()) {
				invalidateContacts();
				invalidateUsers();
			}
			break;
		case 69:
			contactsRefreshPending = true;
			if (getCurrentPage() == 0) {
				rebuildContactList();
			}
			usersRefreshPending = true;
			if (getCurrentPage() == 1) {
				rebuildUserList();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A layout failure or any missing view is logged with the subclass's screen name, and the
		// activity finishes before any listener is set.
		try {
			setContentView(net.beltator.R.layout.activity_adhoc_users);

			flipper = (ViewFlipper)findViewById(net.beltator.R.id.flipper);
			View contactsView = flipper.getChildAt(0);
			View usersView = flipper.getChildAt(1);

			contactsList = (ListViewEx)contactsView.findViewById(net.beltator.R.id.list);
			contactsEmptyText = (TextView)contactsView.findViewById(net.beltator.R.id.text);

			usersList = (ListViewEx)usersView.findViewById(net.beltator.R.id.list);
			usersEmptyText = (TextView)usersView.findViewById(net.beltator.R.id.text);

			if ((contactsEmptyText == null) || (contactsList == null) || (usersList == null) || (usersEmptyText == null)) {
				throw new Exception("broken layout");
			}
		}
		catch (Throwable e) {
			Log.error("Can't start " + getScreenName() + " activity", e);
			finish();
			return;
		}

		ClientSession client = ClientProvider.getClient();
		// A session that is not signed in also finishes the activity.
		if (!client.isSignedIn()) {
			finish();
			return;
		}

		limitToContacts = client.isLimitedToContacts();

		contactsList.setOnItemClickListener(this::onListItemClick);
		usersList.setOnItemClickListener(this::onListItemClick);
		usersList.setOnItemLongClickListener(this::onListItemLongClick);
		// Styling and texts use all four views, which the check above guarantees are present.
		applyListStyle();
		onLanguageChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back on page 1 returns to page 0 instead of leaving the screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (getCurrentPage() == 1)) {
			showPage(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The action bar's home item steps back from page 1 and finishes the activity from page 0.
		if (id == android.R.id.home) {
			if (getCurrentPage() == 1) {
				showPage(0);
			}
			else {
				finish();
			}
			return true;
		}
		if (id == net.beltator.R.id.menu_next) {
			showPage(1);
			return true;
		}
		if (id == net.beltator.R.id.menu_skip) {
			skipUsers();
			return true;
		}
		if (id == net.beltator.R.id.menu_create) {
			createGroup();
			return true;
		}
		if (id == net.beltator.R.id.menu_send) {
			sendMessage();
			return true;
		}
		return false;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is rebuilt from scratch each time, and position orders the items in the order
		// they are added.
		menu.clear();

		int position = 0;
		// Page 0 offers Next when any checked contact lacks supportsAdhoc, otherwise the create
		// action; either one is enabled only while at least one contact is checked.
		if ((flipper != null) && (flipper.getDisplayedChild() == 0) && !usersNames.empty()) {
			MenuItem item = menu.add(0, net.beltator.R.id.menu_next, position++, AppServices.getStrings().get("button_next"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			item.setEnabled(!checkedContacts.empty());
			setMenuIcon(item, true, true, "ic_next_step");
		}
		if ((flipper != null) && (1 == flipper.getDisplayedChild())) {
			MenuItem item = menu.add(0, net.beltator.R.id.menu_skip, position++, AppServices.getStrings().get("button_skip"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			item.setEnabled(true);
			setMenuIcon(item, true, true, "ic_cancel");
		}
		if ((flipper != null) && (flipper.getDisplayedChild() == 0) && usersNames.empty()) {
			MenuItem item = menu.add(0, net.beltator.R.id.menu_create, position++, getCreateTitle());
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			item.setEnabled(!checkedContacts.empty());
			setMenuIcon(item, true, true, "ic_accept");
		}
		if ((flipper != null) && (flipper.getDisplayedChild() == 1)) {
			MenuItem item = menu.add(0, net.beltator.R.id.menu_send, position++, AppServices.getStrings().get("button_send"));
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			// Send is enabled while at least one user is not in checkedUsers; e.g. 3 users with
			// all 3 left out disables it.
			item.setEnabled(checkedUsers.size() < usersNames.size());
			setMenuIcon(item, true, true, "ic_accept");
		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The pages are built once the screen has started (onCreate's build waits for isStarted).
		invalidateContacts();
		invalidateUsers();
		// Each resume reports the subclass's event topic as a screen view.
		Analytics.getInstance().trackScreen(getEventTopic(), null);
	}

	private int getCurrentPage() {
		// Returns -1 without a flipper, so the invalidate methods then only set their flags.
		return (flipper != null) ? flipper.getDisplayedChild() : -1;
	}

	/**
	 * Rechecks each checked name against the current contact list. A name is kept only if it
	 * resolves to a user that is authorized, selectable and unblocked, and that supports adhoc
	 * when limitToContacts is set. Returns null when no name passes.
	 */
	String[] getCheckedNames() {
		ClientSession client = ClientProvider.getClient();
		ContactList manager = client.getContactList();
		ItemList checkedNames = null;
		for (int i = 0; i < checkedContacts.size(); i++) {
			User c = manager.findUser((String)checkedContacts.get(i));
			if ((c == null) || !c.isAuthorized() || !c.isSelectable() || c.isBlocked()) {
				continue;
			}
			if (limitToContacts && !c.supportsAdhoc()) {
				continue;
			}
			if (checkedNames == null) {
				checkedNames = new ObjectList();
			}
			checkedNames.add(c.getName());
		}
		if (checkedNames != null) {
			// Non-null entries are counted first so the array is sized exactly; e.g. 2 valid names
			// out of 3 checked give a 2-element array.
			int count = 0;
			for (int i = 0; i < checkedNames.size(); i++) {
				if (checkedNames.get(i) != null) {
					count++;
				}
			}
			if (count > 0) {
				String[] names = new String[count];
				for (int i = 0, j = 0; i < checkedNames.size(); i++) {
					Object o = checkedNames.get(i);
					if (o != null) {
						names[j++] = o.toString();
					}
				}
				return names;
			}
		}
		return null;
	}
}
