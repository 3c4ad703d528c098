/*
 * Wraps one contact-list page of a view pager: it keeps the page's root view, creates the page's
 * pager tab, and inflates a title row that is appended to the list's header. The title text and
 * the tab icon are both chosen by the tab type's ordinal (1 recents, 2 users, 3 channels). After
 * reset, the root and tab are dropped, so the view getters return null and tab updates do nothing.
 * The title row survives reset, so setTitleVisible still works. The dirty and enabled flags are
 * plain state read and written by callers.
 */
package com.seldezo.ui;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

import net.beltator.R;

/**
 * UI for contact list tab.
 */
public class ContactsTab {

	@SuppressLint("InflateParams")
	public ContactsTab(ContactsTabType tabType, View root) {
		this.tabType = tabType;
		this.root = root;

		// The tab's view id is the tab type's ordinal, so a tab view can be matched back to its
		// type.
		tabView = ViewPagerTabFactory.createTab(root.getContext(), 0, 0, false);
		tabView.setId(tabType.ordinal());

		// Inflated without a parent because it is attached to the list header below rather than to
		// the root.
		titleView = LayoutInflater.from(root.getContext()).inflate(R.layout.contacts_title, null);
		
		// The empty-text view starts hidden with a blank description until something else shows
		// it.
		View emptyView = getEmptyView();
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
			emptyView.setContentDescription("");
		}
		
		ListViewEx listView = getListView();
		if (listView != null) {
			listView.appendToHeader(titleView);
		}
	}
	
	private ContactsTabType tabType;
	
	private View root;
	
	private ViewPagerTabView tabView;

	private View titleView;

	private boolean enabled = true;

	/** Set when the page's list must be rebuilt the next time it is shown. */
	private boolean dirty;

	public boolean isDirty() {
		return dirty;
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	/** Hides the tab's badge (its flag); after reset there is no tab view and nothing happens. */
	public void resetBadge(boolean animate) {
		if (tabView != null) {
			tabView.setFlag(false, animate);
		}
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	public TextView getEmptyView() {
		return (root == null) ? null : (TextView)root.findViewById(R.id.contacts_empty);
	}

	public ListViewEx getListView() {
		return (root == null) ? null : (ListViewEx)root.findViewById(R.id.contacts_list);
	}

	public ViewPagerTabView getTabView() {
		return tabView;
	}
	
	public String getTitle() {
		MessageFormatter sr = ServiceLocator.getDeviceInfo();
		// 1 - recents, 2 - users, 3 - channels
		switch (tabType.ordinal()) {
		case 1:
			return sr.formatName("recents");
		case 2:
			return sr.formatName("contacts_users");
		case 3:
			return sr.formatName("contacts_channels");
		}
		return null;
	}
	
	public ContactsTabType getTab() {
		return tabType;
	}
	
	public View getRoot() {
		return root;
	}
	
	public void reset() {
		// List items are released before the root is cleared, because getListView finds the list
		// through the root and would return null afterwards.
		ContactListItemView.releaseList(getListView());
		root = null;
		tabView = null;
		// Enabled goes back to its default of true, but dirty keeps its value.
		enabled = true;
	}

	@Override
	public String toString() {
		return tabType.toString();
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEmptyText(boolean clickable, CharSequence text) {
		TextView emptyView = getEmptyView();
		if (emptyView != null) {
			emptyView.setClickable(clickable);
			emptyView.setText(text);
		}
	}

	public void setTitleVisible(boolean visible) {
		TextView textView = (TextView)titleView.findViewById(R.id.text);
		textView.setText(visible ? getTitle() : null);
		textView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public void updateTab(boolean showIcon, boolean showText) {
		if (tabView == null) {
			return;
		}
		Drawable icon = null;
		if (showIcon) {
			// A dark theme picks the "_light" text colors, and a light theme picks the "_dark"
			// ones.
			boolean darkTheme = ((Boolean)ServiceLocator.config.getDarkTheme().getValue()).booleanValue();
			Resources resources = tabView.getResources();
			int secondaryColor = resources.getColor(darkTheme ? R.color.text_secondary_enabled_light : R.color.text_secondary_enabled_dark);
			int primaryColor = resources.getColor(darkTheme ? R.color.text_primary_enabled_light : R.color.text_primary_enabled_dark);
			String path = null;
			switch (tabType.ordinal()) {
				case 2:
					path = "ic_person";
					break;
				case 1:
					path = "ic_recents";
					break;
				case 3:
					path = "ic_people";
					break;
			}
			icon = ImageLoader.helper.getDrawable(path, secondaryColor, primaryColor, primaryColor, primaryColor, primaryColor, 0, 0);
		}
		// When showText is false, null text is passed, so the tab shows only the icon, or nothing
		// if showIcon is also false.
		tabView.setIconAndText(icon, showText ? getTitle() : null);
	}
}
