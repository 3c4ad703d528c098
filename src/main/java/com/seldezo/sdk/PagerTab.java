/*
 * Turns a tab name into a PagerTab that holds a type code and three string keys, and binds it to
 * the views that show it. Each key becomes text only when it is read, through the MessageFormatter
 * that AppGlobals.getDeviceInfo returns. The page view, title view and tab view are attached with
 * setView, setTitleView and setTabView, and release drops all three again. Until setView is
 * called, getEmptyView and getListView return null and reset skips the empty-text step.
 */
package com.seldezo.sdk;

import android.view.View;
import android.widget.TextView;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.AppGlobals;
import com.seldezo.platform.Strings;
import com.seldezo.ui.ListViewEx;
import com.seldezo.ui.ViewPagerTabView;

import net.beltator.R;

class PagerTab {
	/**
	 * Stored as the trimmed, upper-cased form, so " users " becomes "USERS".
	 */
	private String name;
	private String titleKey;
	private String emptyKey;
	private String selectTitleKey;
	private View view;
	private TextView titleView;
	private ViewPagerTabView tabView;
	/**
	 * 1 for USERS, 2 for CHANNELS, 4 for RECENTS, set only by forName.
	 */
	private int type;
	private boolean active;

	private PagerTab(int type, String name) {
		this.type = type;
		this.name = name;
	}

	/**
	 * Returns null for a null name and for any name that matches none of the three cases, because
	 * the switch has no default.
	 */
	public static PagerTab forName(String name) {
		if (name == null) {
			return null;
		}

		name = Strings.upperCase(name.trim());
		PagerTab result = null;
		switch (name) {
			case "USERS":
				result = new PagerTab(1, name);
				result.titleKey = "contacts_users";
				result.emptyKey = "contacts_empty";
				result.selectTitleKey = "select_contact_users_title";
				break;
			case "CHANNELS":
				result = new PagerTab(2, name);
				result.titleKey = "contacts_channels";
				result.emptyKey = "channels_empty";
				result.selectTitleKey = "select_contact_channels_title";
				break;
			case "RECENTS":
				result = new PagerTab(4, name);
				result.titleKey = "recents";
				result.emptyKey = "recents_empty";
				result.selectTitleKey = "select_contact_recents_title";
				break;
		}
		return result;
	}

	/**
	 * Updates whichever of the two title views is attached; the tab view gets a null icon.
	 */
	private void updateTitle() {
		if (titleView != null) {
			titleView.setText(getTitle());
		}
		if (tabView != null) {
			tabView.setIconAndText(null, getTitle());
		}
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		MessageFormatter mf = AppGlobals.getDeviceInfo();
		return mf.formatName(titleKey);
	}

	public TextView getEmptyView() {
		if (view == null) {
			return null;
		}
		return view.findViewById(R.id.contacts_empty);
	}

	public CharSequence getSelectTitle() {
		MessageFormatter mf = AppGlobals.getDeviceInfo();
		return mf.formatName(selectTitleKey);
	}

	public int getType() {
		return type;
	}

	public View getView() {
		return view;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Keeps the name, keys and type, so the same tab can be bound to new views later.
	 */
	public void release() {
		view = null;
		titleView = null;
		tabView = null;
	}

	/**
	 * Refreshes both titles, then resets the empty text to its key's text with an empty content
	 * description, and marks the tab inactive.
	 */
	public void reset() {
		updateTitle();
		if (view != null) {
			// Expects the page view to contain an R.id.contacts_empty TextView, because the result
			// is used without a null check.
			TextView emptyView = view.findViewById(R.id.contacts_empty);
			emptyView.setContentDescription("");
			MessageFormatter mf = AppGlobals.getDeviceInfo();
			emptyView.setText(mf.formatName(emptyKey));
		}
		active = false;
	}

	public void setView(View view) {
		this.view = view;
	}

	public ListViewEx getListView() {
		if (view == null) {
			return null;
		}
		return view.findViewById(R.id.contacts_list);
	}

	public void setTitleView(TextView titleView) {
		this.titleView = titleView;
	}

	/**
	 * Sets the title at once; setTitleView does not, so a title view attached alone gets text on
	 * the next reset.
	 */
	public void setTabView(ViewPagerTabView tabView) {
		this.tabView = tabView;
		updateTitle();
	}

	public void setActive(boolean value) {
		active = value;
	}
}
