package com.seldezo.ui;

import android.view.View;
import android.widget.TextView;

import app.collections.ItemList;

import com.seldezo.platform.ObjectList;
import com.seldezo.ui.concurrent.Dispatcher;

import java.util.List;

/**
 * Hands the rows a ContactListBuilder made to the contact list; the builder posts it to its
 * dispatcher. A dispatcher that went inactive meanwhile gets nothing: the rows are released
 * unseen. The list's earlier rows are released once replaced.
 */
final class ContactListUpdate implements Runnable {
	private final Dispatcher dispatcher;
	private final ContactListAdapter adapter;
	private final List<? extends ContactListItemView> rows;
	private final ListViewEx listView;
	private final TextView alertView;
	private final boolean split;
	private final boolean showSelected;
	private final boolean scrollToTop;
	private final int selectedPosition;
	private final boolean animate;

	/**
	 * split: the rows hold more than the header rows and built-in contacts, so the alert view
	 * (the list's empty text) hides. selectedPosition is the row of the selected contact, -1 for
	 * none; it is marked only while showSelected. searchText is the filter the rows were built
	 * with; the rows already reflect it.
	 */
	ContactListUpdate(Dispatcher dispatcher, ContactListAdapter adapter, List<? extends ContactListItemView> rows,
			ListViewEx listView, TextView alertView, boolean split, String searchText, boolean showSelected,
			boolean scrollToTop, int selectedPosition, boolean animate) {
		this.dispatcher = dispatcher;
		this.adapter = adapter;
		this.rows = rows;
		this.listView = listView;
		this.alertView = alertView;
		this.split = split;
		this.showSelected = showSelected;
		this.scrollToTop = scrollToTop;
		this.selectedPosition = selectedPosition;
		this.animate = animate;
	}

	@Override
	public void run() {
		ItemList items = new ObjectList();
		for (ContactListItemView row : rows) {
			items.add(row);
		}
		if (!dispatcher.isActive() || (adapter == null)) {
			ContactListItemView.releaseItems(items);
			return;
		}
		ItemList old = adapter.getItems();
		adapter.setItems(items);
		if ((listView != null) && (listView.getAdapter() == null)) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if ((old != null) && (old != items)) {
			ContactListItemView.releaseItems(old);
		}
		if (alertView != null) {
			alertView.setVisibility(split ? View.GONE : View.VISIBLE);
		}
		if (listView == null) {
			return;
		}
		// The list's own header views come before the adapter's rows.
		if (showSelected && (selectedPosition >= 0)) {
			listView.setCheaterSelectedItemPosition(selectedPosition + listView.getHeaderViewsCount());
		} else {
			listView.clearCheaterSelectedPosition();
		}
		if (scrollToTop) {
			listView.setSelection(0);
		}
		if (animate) {
			listView.scheduleLayoutAnimation();
		}
	}
}
