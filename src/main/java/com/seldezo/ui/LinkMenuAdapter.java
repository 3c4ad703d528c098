/*
 * Lists the links held by menuHelper as rows of a menu dialog and opens the chosen one with a view
 * intent. onItemBind, onItemClick and getItemCount all index the same menuHelper.items list, so a
 * position maps straight to one Link. Each row gets an icon and a formatted label chosen by link
 * type, with the link text highlighted inside the label. Cancelling or dismissing the dialog both
 * call showMenu and then clearMenu on the helper.
 */
package com.seldezo.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.links.Link;

import com.seldezo.client.core.MessageFormatter;
import com.seldezo.platform.ServiceLocator;

import net.beltator.R;

/**
 * An adapter for links menu dialog.
 */
class LinkMenuAdapter extends MenuDialog {

	/**
	 * Create with show checkmarks and should have checkmarks vars.
	 */
	LinkMenuAdapter(PopupMenuHelper menuHelper, boolean showCheckmarks, boolean shouldHaveCheckmarks) {
		super(showCheckmarks, shouldHaveCheckmarks);
		this.menuHelper = menuHelper;
	}

	/**
	 * Shared with the popup helper: its items list supplies the rows, and its showCheckmarks flag
	 * picks the link style.
	 */
	final PopupMenuHelper menuHelper;
	private boolean clicked = false;

	/**
	 * Prepare the item view.
	 */
	@Override
	public void onItemBind(View view, int position) {
		MessageFormatter deviceInfo = ServiceLocator.getDeviceInfo();
		
		ImageView iconView = (ImageView)view.findViewById(R.id.info_icon);
		String icon = null;
		TextView nameView = (TextView)view.findViewById(R.id.name_text);
		String name = null;
		String highlight = null;
		
		// Prepare.
		if ((position >= 0) && (position < menuHelper.items.size())) {
			Link link = (Link)menuHelper.items.get(position);
			// Type 2 gets the email icon and label and type 4 the call ones; any other type falls
			// back to the web ones. The link text is the highlight in all three, later put in
			// place of %link% in the label.
			int type = link.getType();
			if (type == 2) {
				highlight = link.getText();
				icon = "ic_email";
				name = deviceInfo.formatName("alert_open_email");
			}
			else if (type == 4) {
				highlight = link.getText();
				icon = "ic_phone";
				name = deviceInfo.formatName("alert_open_call");
			}
			else {
				highlight = link.getText();
				icon = "ic_web";
				name = deviceInfo.formatName("alert_open_web");
			}
		}
		else {
			// A position outside the item list leaves name and icon null, so the icon is hidden
			// below and the label is built from a null name.
			highlight = null;
		}

		// Populate the view.
		nameView.setText(ListUtils.formatHighlightedText(name, "%link%", highlight, menuHelper.showCheckmarks ? R.style.TextStyle_White_Link : R.style.TextStyle_Black_Link));
		iconView.setVisibility((icon != null) ? View.VISIBLE : View.GONE);
		ImageLoaderFacade.applyViewText(iconView, icon);
		iconView.setEnabled(true);
		view.setEnabled(true);
	}

	/**
	 * Clean up the adapter.
	 */
	@Override
	public void onCancelled() {
		// Same two steps as onDismissed, so either way of closing the dialog runs showMenu before
		// clearMenu.
		menuHelper.showMenu();
		menuHelper.clearMenu();
	}

	/**
	 * Clean up adapter.
	 */
	@Override
	public void onDismissed() {
		menuHelper.showMenu();
		menuHelper.clearMenu();
	}

	/**
	 * Count item views.
	 */
	@Override
	public int getItemCount() {
		return menuHelper.items.size();
	}

	/**
	 * Process list item click on the item view.
	 */
	@Override
	public void onItemClick(View view, int position) {
		// Set before either early return, so a tap is recorded even when signed out or out of
		// range.
		clicked = true;
		if (!SeldezoBase.getInstance().getClient().isSignedIn()) {
			return;
		}
		
		// Process item.
		if ((position < 0) || (position >= menuHelper.items.size())) {
			return;
		}
		Link link = (Link)menuHelper.items.get(position);
		// The link's toString is parsed as the URI, so that string must be a full URI for
		// ACTION_VIEW to resolve it.
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link.toString()));
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		SeldezoBase.getInstance().startActivitySafely(i, null);
	}
	
	/**
	 * Every item is enabled.
	 */
	@Override
	public boolean isItemEnabled(int itemId) {
		return true;
	}
}
