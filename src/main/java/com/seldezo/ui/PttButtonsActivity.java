/*
 * Lists the configured PTT buttons and lets the user open a button's configuration by tapping it
 * or through a long-press menu. A floating button starts the add-button screen. reloadButtons
 * rebuilds the list from the button manager on resume, after a text refresh, on a settings change
 * and on certain events, and reuses the existing adapter when one is already set. The settings
 * listener is added in onResume and removed in onPause, so setting changes reach the list only
 * while the screen is in front. addLaunched allows one add-screen launch at a time, and
 * contextMenu keeps at most one long-press menu open.
 */
package com.seldezo.ui;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.seldezo.client.core.Analytics;
import com.seldezo.client.core.PttButton;
import com.seldezo.client.core.Log;
import com.seldezo.core.Permissions;
import com.seldezo.core.icons.IconColor;
import com.seldezo.core.icons.IconFactory;
import com.seldezo.core.settings.SettingsEvents;
import com.seldezo.core.settings.SettingsListener;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.BuildInfo;
import com.seldezo.platform.TextUtils;
import com.seldezo.platform.UrlBuilder;
import com.seldezo.platform.buttons.ContactButton;
import com.seldezo.platform.buttons.PttChannel;
import com.seldezo.ui.layout.OverscrollListener;

import net.beltator.R;

import app.contacts.ContactList;
import com.seldezo.client.core.events.Event;
import lib.core.strings.LocalizedStrings;

import java.util.ArrayList;
import java.util.List;

public class PttButtonsActivity extends SeldezoActivity implements SettingsListener, OverscrollListener {
	private ListViewEx listView;
	private LinearLayoutEx floatingButtons;
	private FloatingActionButton addButton;
	private boolean addLaunched;
	private Dialog contextMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the layout can't be inflated, the activity logs the error, finishes and returns,
		// which leaves every view field null.
		try {
			setContentView(R.layout.activity_ptt_buttons);
		}
		catch (Throwable ex) {
			Log.error("Can't start ptt buttons activity", ex);
			finish();
			return;
		}
		listView = (ListViewEx) findViewById(R.id.pttButtonsList);
		floatingButtons = (LinearLayoutEx) findViewById(R.id.floatingButtons);
		addButton = (FloatingActionButton) floatingButtons.findViewById(R.id.fab);
		listView.setOnItemClickListener(this::onItemClick);
		listView.setOnItemLongClickListener(this::onItemLongClick);

		// Size changes of the floating area come back through onOverscroll, which passes the y
		// value to the list as its bottom overscroll.
		floatingButtons.setSizeEvents(this);
		addButton.setImageDrawable(IconFactory.getDrawable("ic_add_lg", IconColor.WHITE));
		addButton.setOnClickListener(this::onAddClick);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventHub.onActivityDestroyed(this);
		// Null after a failed onCreate, hence the check. The size listener is detached before the
		// view fields are dropped.
		if (floatingButtons != null) {
			floatingButtons.setSizeEvents(null);
		}
		listView = null;
		floatingButtons = null;
		addButton = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			return true;
		}
		return false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (AppServices.getSettings() != null) {
			SettingsEvents events = AppServices.getSettingsEvents();
			if (events != null) {
				events.removeListener(this);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		Analytics.getTracker().trackScreen("/Settings/PTTButtons", null);
		reloadButtons();
		supportInvalidateOptionsMenu();
		setTitle(AppServices.getStrings().get("options_ptt"));
		// Cleared on each resume so the add button works again after returning from the add
		// screen.
		addLaunched = false;
		SettingsEvents events = AppServices.getSettingsEvents();
		if (events != null) {
			events.addListener(this);
		}
	}
	
	public void onItemClick(AdapterView<?> av, View view, int position, long id) {
		// The last row of the view never reacts to a tap.
		if (position == av.getCount() - 1) {
			return;
		}

    	Object obj = listView.getAdapter().getItem(position);
    	if (obj instanceof FooterTextItem) {
    		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(((FooterTextItem)obj).getLink()));
            // A link that no installed app can open is silently ignored.
            try {
            	view.getContext().startActivity(intent);
            }
            catch (Throwable ignored) {
            }
        }
        else if (obj instanceof PttButtonsAdapter.Item) {
        	PttButton channel = ((PttButtonsAdapter.Item)obj).getButton();
	        if (channel != null) {
	            Intent intent = new Intent(this, PttButtonConfigureActivity.class);
	            intent.putExtra("buttonId", channel.getId());
	            startActivity(intent);
	        }
        }
    }

	public boolean onItemLongClick(AdapterView<?> av, View view, int position, long id) {
		boolean consumed = true;
		// The last row is not consumed, so the list handles that long press normally. Other rows
		// report the press as consumed even when no menu opens.
		if (position == av.getCount() - 1) {
			consumed = false;
		} else {
			// Any menu still open is closed first, so contextMenu holds at most one dialog.
			dismissMenu();
			Object obj = listView.getAdapter().getItem(position);
			if (obj instanceof PttButtonsAdapter.Item) {
				PttButton channel = ((PttButtonsAdapter.Item) obj).getButton();
				if (channel != null) {
					ArrayList<Object> buttons = new ArrayList<Object>();
					String description = channel.getDisplayName();
					PttButtonsMenuAdapter menu = new PttButtonsMenuAdapter(this, true, true, buttons, channel);
					contextMenu = menu.showDialog(this, description, R.layout.menu_check, isLightTheme());
				}
			}
		}
		return consumed;
	}

	/** Closes the long-press menu of a button, if one is open. */
	void dismissMenu() {
		// The field is cleared before dismiss, so if onMenuDismissed is called for this dialog it
		// changes nothing.
		Dialog menu = contextMenu;
		contextMenu = null;
		if (menu != null) {
			menu.dismiss();
		}
	}

	/** The long-press menu closed itself. */
	void onMenuDismissed(Dialog dialog) {
		// Only the current menu clears the field, so a late callback from an older dialog can't
		// drop a newer one.
		if (contextMenu == dialog) {
			contextMenu = null;
		}
	}

	/** The menu's configure item: the button's configuration screen. */
	void configureButton(PttButton button) {
		dismissMenu();
		Intent intent = new Intent(this, PttButtonConfigureActivity.class);
		intent.putExtra("buttonId", button.getId());
		startActivity(intent);
	}

	public void onAddClick(View view) {
		// Starts at once if the legacy permission is held before Android 10, or if the current
		// permission is held on any version. Otherwise, if a check still fails, permissions are
		// requested. The add screen then opens from the callback, or right away if
		// requestPermissionsFlags returns false. In the remaining case it opens directly.
		if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && Permissions.hasLegacyPermission() || Permissions.hasPermission()) {
			startAddButton();
		} else if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) && !Permissions.checkLegacyPermission(this)
				|| !Permissions.checkPermission(this)) {
			if (!requestPermissionsFlags(false, 192,
					(resultCode, data) -> {
						// The callback ignores the result code and skips the launch only when the
						// activity is no longer alive.
						if (isAlive()) {
							startAddButton();
						}
					})) {
				startAddButton();
			}
		} else {
			startAddButton();
		}
	}

	/** The texts were reloaded (language change): the list and labels are set again. */
	@Override
	public void onRefresh() {
		super.onRefresh();
		refresh();
	}

	protected void refresh() {
		reloadButtons();
		supportInvalidateOptionsMenu();
		setTitle(AppServices.getStrings().get("options_ptt"));
		LocalizedStrings strings = AppServices.getStrings();
		if (addButton != null) {
			addButton.setContentDescription(strings.get("advanced_ptt_button_add"));
		}
	}
	
	@Override
	public void onEvent(Event e) {
		super.onEvent(e);
		switch (e.getType()) {
		// Each of these event types rebuilds the list; every type is still passed to the base
		// class first.
		case 7:
		case 72:
		case 100:
		case 118:
			reloadButtons();
			break;
		}
	}

	@Override
	public void onSettingChanged(String key) {
		reloadButtons();
	}

	private void reloadButtons() {
		List<PttButton> channels = AppServices.getButtonManager().getButtons();
		int size = -1;
		if (channels != null) {
			size = channels.size();
		}
		
		boolean create = true;
		PttButtonsAdapter adapter = null;
		ListAdapter currentAdapter = listView.getAdapter();
		// ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
		// present, so the real adapter is unwrapped before it is reused.
		if (currentAdapter instanceof HeaderViewListAdapter) {
			adapter = (PttButtonsAdapter)((HeaderViewListAdapter) currentAdapter).getWrappedAdapter();
		}
		else {
			adapter = (PttButtonsAdapter)currentAdapter;
		}
		if (adapter == null) {
			adapter = new PttButtonsAdapter();
		}
		else {
			create = false;
		}
		
		final String DEFAULT_BUTTON_ADVERT_URL = "http://w.example/getandroidbutton?ble=";
		
		// The footer link carries the device's BLE and Bluetooth info plus a source tag of
		// ptt_buttons.
		String url = UrlBuilder.addSource(DEFAULT_BUTTON_ADVERT_URL + BuildInfo.getBleInfo() + "&bt=" + BuildInfo.getBluetoothInfo(), "ptt_buttons");
		String description = AppServices.getStrings().get("advanced_ptt_hardware_info");

		final ContactList contacts = ClientProvider.getClient().getContactManager();
		final boolean showContacts = (contacts != null);

		List<Object> items = new ArrayList<Object>();
		if (channels != null) {
			for (int i = 0; i < size; i++) {
				PttButton channel = channels.get(i);
				// A button that maps to a contact is shown as that contact. Otherwise, a button
				// that isn't a PttChannel is listed, and a channel is listed only when it isn't
				// hidden.
				ContactButton contact = (showContacts ? ContactButton.Companion.fromButton(channel, contacts) : null);
				if (contact != null) {
					items.add(new PttButtonsAdapter.Item(contact));
				} else if (!(channel instanceof PttChannel)) {
					items.add(new PttButtonsAdapter.Item(channel));
				} else if (!((PttChannel) channel).isHidden()) {
					items.add(new PttButtonsAdapter.Item(channel));
				}
			}
		}
		// The footer row is added only when the hardware info text is non-empty.
		if (!TextUtils.isEmpty(description)) {
			items.add(new FooterTextItem(description, url));
		}
		adapter.setItems(items);
		// The scroll state is saved before the adapter change and restored after it, so a reload
		// keeps the user's position.
		Parcelable state = listView.onSaveInstanceState();
		if (create) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (state != null) {
			listView.onRestoreInstanceState(state);
		}
		listView.setFocusable(adapter.getCount() > 0);
	}

	@Override
	public void onOverscroll(View v, int x, int y) {
		if (listView == null) {
			return;
		}
		listView.setOverscrollBottom(y);
	}
	
	private void startAddButton() {
		// Keeps the add screen from opening twice, for example after a double tap or after both a
		// tap and the permission callback.
		if (addLaunched) {
			return;
		}
		addLaunched = true;
		startActivity(new Intent(this, AddPttButtonActivity.class));
	}
	
	public static final int NONE = 0;
}
