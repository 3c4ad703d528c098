/*
 * Lets the user pick people to add to an existing ad hoc conversation, which is found by the id
 * intent extra; the activity closes when there is no such conversation. createGroup, sendMessage
 * and skipUsers all end in addSelectedUsers, which passes the checked names to the client's ad hoc
 * manager with this activity as listener. onSuccess and onError then post to the main thread to
 * hide progress and either close or show an error. isLoading fills the participant lists from the
 * conversation's snapshots or, when those aren't ready, from a ChannelUsersRequest, and isExcluded
 * hides anyone already in them.
 */
package com.seldezo.ui;

import android.os.Bundle;

import com.seldezo.client.core.ClientEvents;
import com.seldezo.client.core.ClientSession;
import com.seldezo.client.core.ChannelUsersRequest;
import app.util.BufferPool;
import com.seldezo.platform.AppServices;
import com.seldezo.platform.ObjectList;

import app.contacts.AdhocConversation;
import app.contacts.ChannelUser;
import app.contacts.User;

import app.collections.ItemList;
import app.collections.FlagHolder;

public class AdhocAddUsersActivity extends AdhocUsersActivity implements ClientEvents.Listener {
	
	private AdhocConversation ag;
	/**
	 * Current participants, searched by name with ChannelUser's comparator in isExcluded; both
	 * lists stay null until isLoading has filled them.
	 */
	private ItemList contacts;
	private ItemList otherContacts;
	private ChannelUsersRequest contactLoader;
	/**
	 * Set while an add is being sent; cleared on success, on error, or by a timer 500 ms later,
	 * whichever comes first.
	 */
	private boolean busy;

	@Override
	protected void createGroup() {
		addSelectedUsers();
	}
	
	@Override
	protected void sendMessage() {
		alertUsers();
		addSelectedUsers();
	}
	
	@Override
	protected void skipUsers() {
		addSelectedUsers();
	}
	
	/**
	 * The UI work is posted to the main thread, and it is skipped entirely when the activity is no
	 * longer alive.
	 */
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
						showError(AppServices.getStrings().get("adhoc_add_users_error"));
					}
				}
			}, 0);
		}
	}
	
	/**
	 * ag is looked up before super.onCreate so it is already set during the superclass's creation;
	 * a missing conversation still passes through that setup before finish.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		ag = ClientProvider.getClient().getContactList().findAdhocConversation(getIntent().getStringExtra("id"));
		super.onCreate(savedInstanceState);
        if (ag == null) {
            finish();
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (contactLoader != null) {
			contactLoader = null;
		}
	}
	
	/**
	 * A user is excluded when its name is found in either participant list; with both lists null,
	 * nobody is excluded.
	 */
	@Override
	protected boolean isExcluded(User c) {
		if (contacts != null) {
			Object u = BufferPool.find(ChannelUser.getComparator(), contacts, c.getName());
			if (u != null) {
				return true;
			}
		}
		if (otherContacts != null) {
			Object u = BufferPool.find(ChannelUser.getComparator(), otherContacts, c.getName());
			if (u != null) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected String getCreateTitle() {
		return AppServices.getStrings().get("button_add");		
	}
	
	@Override
	protected String getDefaultTitle() {
		return AppServices.getStrings().get("adhoc_add_users_title");
	}

	@Override
	protected String getScreenName() {
		return "add adhoc users";
	}
	
	@Override
	protected String getEventTopic() {
		return "/AddAdhocParticipants";
	}
	
	/**
	 * With no conversation, or lists already set, loading is over. Otherwise both snapshots are
	 * taken, and if both flags come back true they become the lists. If not, one
	 * ChannelUsersRequest is started and true is returned until its callback has run.
	 */
	@Override
	protected boolean isLoading() {
        if ((ag == null) || (contacts != null)) {
            return false;
        }
        if (contactLoader != null) return true;
        FlagHolder f1 = new FlagHolder();
        FlagHolder f2 = new FlagHolder();
		ItemList contacts_ = ag.getSessionTable().takeSnapshot(f1, null);
		ItemList otherContacts_ = ag.getSessionList().takeSnapshot(f2, null);
		if (f1.getValue() && f2.getValue()) {
            contacts = contacts_;
            otherContacts = otherContacts_;
            return false;        
        }
        else {
            contactLoader = new ChannelUsersRequest(ClientProvider.getClient(), ag);
            contactLoader.start(SeldezoBaseApplication.getInstance(), new Runnable() {
                @Override
                public void run() {
                    // Skipped when the activity died or onDestroy dropped the request.
                    if (!isAlive() || (contactLoader == null)) return;
                    contacts = new ObjectList();
                    otherContacts = new ObjectList();
                    // On failure both lists stay empty, so no one is excluded.
                    if (contactLoader.isSucceeded()) {
                        contacts.addAllFrom(contactLoader.getOnlineUsers());
                        contacts.sort(ChannelUser.getComparator());
                        otherContacts.addAllFrom(contactLoader.getOfflineUsers());
                        otherContacts.sort(ChannelUser.getComparator());
                    }
                    // Cleared before the refresh so the next isLoading call sees the lists and
                    // returns false.
                    contactLoader = null;
                    invalidateContactsAndRefresh();
                }
            });
		    return true;
        }
	}
	
	/**
	 * Calls made while busy are ignored, and busy clears after 500 ms even with no reply. With no
	 * checked names nothing is sent and no progress is shown.
	 */
	private void addSelectedUsers() {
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
			showProgress(AppServices.getStrings().get("adhoc_add_users_progress"));
			ClientSession client = ClientProvider.getClient();
			client.getAdhocManager().addUsers(this, ag, names);
		}
	}
}
