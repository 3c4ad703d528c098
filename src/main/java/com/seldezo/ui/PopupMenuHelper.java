/*
 * Builds a checkmark-style popup menu for an activity from a list of items and remembers the
 * controller of the last menu shown. The checkmark option is read from global config once, when
 * the helper is constructed.
 */
package com.seldezo.ui;

import android.content.Context;

import com.seldezo.platform.AppGlobals;

import java.util.List;

import net.beltator.R;

class PopupMenuHelper
{
	final SeldezoActivity activity;
	final List items;
	final boolean showCheckmarks;

	PopupMenuHelper(SeldezoActivity activity, List items)
	{
		this.activity = activity;
		this.items = items;
		// The config value is unboxed to a Boolean here, so it is fixed for this helper's
		// lifetime.
		this.showCheckmarks = (Boolean)AppGlobals.config.getMenuCheckmarksOption().getValue();
	}

	private BaseDialogController currentMenu;

	/**
	 * Returns null when there are no items or when showDialog returns null. Otherwise the shown
	 * menu becomes currentMenu.
	 */
	public BaseDialogController createMenu(Context parent)
	{
		if (this.items == null || this.items.isEmpty())
		{
			return null;
		}
		LinkMenuAdapter menu = new LinkMenuAdapter(this, true, true);
		if (menu.showDialog(parent, null, R.layout.menu_check, this.showCheckmarks) != null)
		{
			currentMenu = menu;
			return menu;
		}
		return null;
	}

	/**
	 * Passes the current menu's dialog to the activity's clearDialogIfCurrent; does nothing if no
	 * menu was recorded.
	 */
	public void showMenu()
	{
		BaseDialogController dlg = currentMenu;
		if (dlg != null)
		{
			activity.clearDialogIfCurrent(dlg.dialog);
		}
	}

	final void clearMenu()
	{
		currentMenu = null;
	}
}
