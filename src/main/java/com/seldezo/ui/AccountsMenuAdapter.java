/*
 * Builds and handles a small per-account action menu shown in a dialog. getItemCount rebuilds the
 * shared menuItems list of action ids from the current client state, and bindView and onItemClick
 * read that same list back by position, so the count call has to run before either of them.
 * Sign-in is offered unless the client is logged in with an active account that matches this one.
 * Removal is offered for non-permanent accounts when the feature flag is unrestricted or the
 * config enables removal. registerListener subscribes to app events that rebuild the items, and
 * unregisterListener drops the subscription only while this holder's dialog is still the view's
 * menu dialog.
 */
package com.seldezo.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.RemoveAccountTask;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.platform.FeatureFlags;
import com.seldezo.platform.PlatformServices;

import com.seldezo.client.accounts.Account;
import com.seldezo.client.accounts.AccountRecord;
import lib.core.events.AppEvent;
import lib.core.strings.LocalizedStrings;

import java.util.ArrayList;

import net.beltator.R;

class AccountsMenuAdapter extends DialogHolder {
	AccountsMenuAdapter(ListViewAccounts accountsView, boolean scrolling, boolean contactsSizeChanged,
			ArrayList menuItems, Account account) {
		super(scrolling, contactsSizeChanged);
		this.accountsView = accountsView;
		this.menuItems = menuItems;
		this.account = account;
	}

	private EventListener listener;
	final ListViewAccounts accountsView;
	final ArrayList menuItems;
	final Account account;

	@Override
	public void onItemClick(View sender, int position) {
		// Positions index the list built by getItemCount, so a negative or stale position after a
		// rebuild is ignored rather than indexed.
		if ((position < 0) || (position >= menuItems.size())) {
			return;
		}

		int action = (Integer)menuItems.get(position);
		if (action == R.id.menu_accounts_signin) {
			accountsView.selectAccount((AccountRecord) account);
		} else if (action == R.id.menu_accounts_remove) {
			if (account != null) {
				ClientSession client = PlatformServices.getClient();
				// The same permission test as in getItemCount is repeated, so a click on a list
				// built under an earlier setting does nothing; the removal itself is queued on the
				// client thread.
				if ((client != null)
						&& (FeatureFlags.isUnrestricted()
								|| ((Boolean)PlatformServices.getConfig().accountRemovalEnabled().getValue()).booleanValue())) {
					client.runOnClientThread(new RemoveAccountTask(client, account, null));
				}
			}
		}
	}

	// DialogHolder

	@Override
	public int getItemCount() {
		// Clearing first keeps repeated count calls from adding duplicate actions; with no client
		// the list stays empty and the count is zero.
		menuItems.clear();

		ClientSession client = PlatformServices.getClient();
		if (client != null) {
			if (!client.isLoggedIn() || !client.getActiveAccount().matches(account)) {
				menuItems.add(R.id.menu_accounts_signin);
			}
			if (!account.isPermanent()
					&& (FeatureFlags.isUnrestricted()
							|| ((Boolean)PlatformServices.getConfig().accountRemovalEnabled().getValue()).booleanValue())) {
				menuItems.add(R.id.menu_accounts_remove);
			}
		}

		return menuItems.size();
	}

	@Override
	public void bindView(View v, int position) {
		LocalizedStrings ls = PlatformServices.getStrings();

		String actionName = null;
		String iconName = null;
		if ((position >= 0) && (position < menuItems.size())) {
			int action = (Integer)menuItems.get(position);
			if (action == R.id.menu_accounts_signin) {
				actionName = ls.get("menu_accounts_signin");
				iconName = "ic_sign_in";
			} else if (action == R.id.menu_accounts_remove) {
				actionName = ls.get("menu_accounts_remove");
				iconName = "ic_delete";
			}
		}

		ImageView iconView = (ImageView)v.findViewById(R.id.info_icon);
		TextView titleView = (TextView)v.findViewById(R.id.name_text);
		titleView.setText(actionName);

		// An unknown position leaves both names null, which hides the icon and clears the title.
		iconView.setVisibility(iconName != null ? View.VISIBLE : View.GONE);
		IconFactory.setIcon(iconView, iconName);
		iconView.setEnabled(true);
		v.setEnabled(true);
	}

	@Override
	public void unregisterListener() {
		// If another dialog has become the view's menu dialog, this call returns without touching
		// that dialog's reference.
		if (accountsView.menuDialog != dialog) {
			return;
		}

		accountsView.menuDialog = null;
		SeldezoBaseApplication.removeListener(listener);
		listener = null;
	}

	@Override
	public void registerListener() {
		listener = new EventListener() {
			@Override
			public void onEvent(AppEvent e) {
				// Only the listed event types rebuild the items; every other type is ignored.
				switch (e.getType()) {
				case 0:
				case 1:
				case 2:
				case 21:
				case 22:
				case 23:
				case 24:
				case 54:
					AccountsMenuAdapter.this.refreshItems();
					break;
				}
			}
		};

		SeldezoBaseApplication.addListener(listener);
	}
}
