package com.seldezo.ui;

import android.app.Activity;

import java.lang.ref.WeakReference;

import app.collections.ItemList;
import app.invite.InviteLinkBuilder;
import app.invite.InviteType;
import app.picture.cache.Contact;
import app.roster.sort.ContactGroup;

import com.seldezo.client.core.InvitationSender;
import com.seldezo.platform.services.PlatformFactory;

/**
 * Invites one address-book contact (AddressBookSearcher.createSelectionAction): once the server
 * returned the invitation code, the invite link for it is built and the invitation is shared
 * from the activity (UiDispatchTask 0 through ContactJoinedDispatcherCallback); a failure is
 * reported on the main thread (UiTaskRunnable 0). The activity is held weakly.
 */
class GoogleApiAuthenticator extends InvitationSender {
    /** The searcher the contact was found by; the contact's state is cleared through it. */
    final AddressBookSearcher owner;
    final InviteType type;
    final WeakReference<Activity> contextRef;
    /** The contact being invited. */
    final ContactGroup session;
    final UserListListener listener;
    /** The contact (channel) the link points at, null for none. */
    final Contact selected;
    private final String apiKey;
    private final String packageName;
    /** Held here because the link builder keeps its callback only weakly. */
    private ContactJoinedDispatcherCallback linkCallback;

    GoogleApiAuthenticator(AddressBookSearcher owner, Activity context, InviteType type, WeakReference<Activity> contextRef,
                           ContactGroup session, UserListListener listener, Contact selected) {
        this.owner = owner;
        this.type = type;
        this.contextRef = contextRef;
        this.session = session;
        this.listener = listener;
        this.selected = selected;
        int keyId = context.getResources().getIdentifier("google_api_key", "string", context.getPackageName());
        this.apiKey = (keyId != 0) ? context.getString(keyId) : null;
        this.packageName = context.getPackageName();
    }

    @Override
    public void onNoInvitations(String code, ItemList users, ItemList channels) {
        linkCallback = new ContactJoinedDispatcherCallback(this, code, users, channels);
        new InviteLinkBuilder(new PlatformFactory(packageName), apiKey).createInviteLink(code, type, linkCallback, selected);
    }

    @Override
    public void onInvitationError() {
        SeldezoBase.getInstance().postToUiThread(new UiTaskRunnable(0, this));
    }
}
