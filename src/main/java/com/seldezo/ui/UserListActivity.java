/*
 * Shared base for the user list screens. onCreate binds the client session, lets the subclass read
 * its intent, sets title and empty text, styles the list and starts a background load. Subclasses
 * provide the title, empty text, item loading and click handling. Any later change (night mode,
 * connection state, the shared event 69 or a subclass-chosen event) rebuilds the adapter or starts
 * another load. The client field must be assigned before startActivitySafely and any load, since
 * subclasses read it there.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import app.collections.ItemList;
import app.contacts.ContactItem;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.MessageFormatter;
import com.seldezo.client.core.ServiceLocator;
import com.seldezo.client.core.events.Event;
import com.seldezo.platform.AppGlobals;
import com.seldezo.ui.theme.ThemeState;

public abstract class UserListActivity extends ActionBarListActivity {
	// Refresh
	int refreshCount;

	protected abstract String ensureContentView();
	protected abstract String getAnalyticsPath();
	protected abstract String getChannelName();
	protected abstract String getEmptyText(MessageFormatter formatter);
	protected abstract void onOtherEvent(Event ev);
	protected abstract void onItemClick(View v, ContactListItemView view, ContactItem item, String name);
	protected abstract void onItemLongClick(int position);
	protected abstract ItemList loadItems(String filter, boolean showAll, boolean showContacts, boolean showChannels);
	protected abstract String getTitle(MessageFormatter formatter);
	protected abstract void startActivitySafely(Intent intent, Bundle savedInstanceState);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned first because startActivitySafely and loadItems in subclasses read client.
		this.client = SeldezoBase.getInstance().getClient();

		// List initialization
		this.getListView().setEmptyView(null);
		this.getListView().setOnItemLongClickListener((parent, view, position, id) -> {
			// Passes the row id, not the adapter position, to onItemLongClick; returning true
			// consumes the long press.
			onItemLongClick((int)id);
			return true;
		});
		this.getEmptyView().setVisibility(View.GONE);
		// Runs before onRefreshEnd so the title and empty text can depend on state the subclass
		// reads from the intent, such as the channel.
		this.startActivitySafely(this.getIntent(), savedInstanceState);
		this.onRefreshEnd();

		// Load items
		this.applyDividerStyle();
		this.refresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the item views still held by the list once the screen is destroyed.
		ContactListItemView.release(this.getListView());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			this.finish();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (this.getAnalyticsPath() != null)
			ServiceLocator.getCallHandler().trackScreen(this.getAnalyticsPath(), this.getChannelName());
	}

	@Override
	public void onEvent(Event ev) {
		super.onEvent(ev);
		int id = ev.getType();
		// Event 69 reloads the adapter for every subclass; all others go to onOtherEvent.
		if (id == 69)
			this.reloadAdapter();
		else
			this.onOtherEvent(ev);
	}

	void reloadAdapter() {
		// Detaching and reattaching the same adapter makes the list rebuild every row, picking up
		// changed state or theme; with no adapter this only clears the list.
		ContactListAdapter adapter = this.getAdapter();
		this.setAdapter((ContactListAdapter)null);
		if (adapter != null)
			this.setAdapter(adapter);
	}

	@Override
	protected void onNightModeChanged() {
		this.applyDividerStyle();
		this.reloadAdapter();
	}

	@Override
	protected void onRefreshEnd() {
		MessageFormatter formatter = AppGlobals.getDeviceInfo();
		this.setTitle(this.getTitle(formatter));
		this.getEmptyView().setText(this.getEmptyText(formatter));
		this.reloadAdapter();
	}

	void refresh() {
		if (!isAlive())
			return;
		this.refreshCount ++;
		// The toolbar visibility is only set while no adapter exists yet, that is before the first
		// load result arrives.
		if (this.getAdapter() == null)
			this.setToolbarVisible(this.refreshCount > 0);
		(new UserListLoadTask(this, "refresh", ThemeState.get().isEnabled(), SeldezoBase.isLandscapeState(), this.isLightTheme())).start();
	}

	@Override
	protected void onStateChanged(boolean connected) {
		this.reloadAdapter();
	}

	private void applyDividerStyle() {
		ListViewEx list = this.getListView();
		if (list == null)
			return;
		Drawable divider = SeldezoBase.getInstance().getListDivider(true, true, false);
		int dividerHeight = SeldezoBase.getListDividerHeight();
		// Setting a divider can move the list, so the first visible row is saved and restored
		// around it.
		int pos = list.getFirstVisiblePosition();
		list.setDivider(divider);
		list.setDividerHeight(dividerHeight);
		list.setSelection(pos);
		list.setBaseTopOverscroll(SeldezoBase.getOverscrollTop(!this.isPortrait()));
		list.setBaseBottomOverscroll(SeldezoBase.getOverscrollBottom(!this.isPortrait()));
	}

	ClientSession client;
}
