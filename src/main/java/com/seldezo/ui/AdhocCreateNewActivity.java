/*
 * Starts a new ad hoc conversation with the users the person checks; the user intent extra, when
 * present, is checked in advance. Every action leads to startCreate, which asks the client's ad
 * hoc manager to create the conversation with this activity as listener. The listener callbacks
 * post to the main thread to hide progress and then either close the screen or show an error.
 * Nothing has to load and no user is excluded from the picker.
 */
package com.seldezo.ui;

import android.os.Bundle;

import com.seldezo.client.core.ClientEvents;
import com.seldezo.client.core.ClientSession;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.TextUtils;

import app.contacts.User;

public class AdhocCreateNewActivity extends AdhocUsersActivity implements ClientEvents.Listener {
	
	private boolean busy;
	
	@Override
	protected void createGroup() {
		startCreate();
	}
	
	@Override
	protected void sendMessage() {
		alertUsers();
		startCreate();
	}
	
	@Override
	protected void skipUsers() {
		startCreate();
	}
	
	@Override
	public void onSuccess() {
		if (isAlive()) {
			SeldezoBaseApplication.getInstance().postOnMainThread(new Runnable() {
				@Override
				public void run() {
					busy = false;
					hideProgress();
					finish();
				}
			}, 0);
		}
	}

	@Override
	public void onError() {
		if (isAlive()) {
			SeldezoBaseApplication.getInstance().postOnMainThread(new Runnable() {
				@Override
				public void run() {
					busy = false;
					if (isAlive()) {
						hideProgress();
						showError(AppServices.getStrings().get("adhoc_create_error"));
					}
				}
			}, 0);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The preselected user goes into checkedContacts before super.onCreate, so it is already
		// checked when the superclass's creation runs.
		String user = getIntent().getStringExtra("user");
		if (!TextUtils.isNullOrEmpty(user)) {
			checkedContacts.add(user);
		}
		super.onCreate(savedInstanceState);		
	}
	
	@Override
	protected String getCreateTitle() {
		return AppServices.getStrings().get("button_start");		
	}
	
	@Override
	protected String getDefaultTitle() {
		return AppServices.getStrings().get("adhoc_create_title");
	}

	@Override
	protected String getScreenName() {
		return "new adhoc";
	}

	@Override
	protected String getEventTopic() {
		return "/NewAdhoc";
	}
	
	@Override
	protected boolean isLoading() {
		return false;
	}
	
	@Override
	protected boolean isExcluded(User contact) {
		return false;
	}

	/**
	 * Calls made while busy are ignored, and busy clears after 500 ms or on a reply; nothing is
	 * sent when no names are checked.
	 */
	private void startCreate() {
        if (busy) {
            return;
        }
		busy = true;
		SeldezoBaseApplication.getInstance().postOnMainThread(new Runnable() {
			@Override
			public void run() {
				busy = false;
			}
		}, 500);
		String[] names = getCheckedNames();
		if (names != null) {
			showProgress(AppServices.getStrings().get("adhoc_create_progress"));
			ClientSession client = ClientProvider.getClient();
			client.getAdhocManager().create(this, names, null);
		}
	}	
}
